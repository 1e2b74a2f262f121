/*
 * Shows a 40-second rest screen before the exercise handled by MainActivity13. It displays that
 * exercise's title and looping GIF, counts down with a number and a progress bar, and then
 * whistles, speaks the name and opens MainActivity13. Pause, info, details, share, close and back
 * all set isPaused, and the running timer cancels itself on its next tick. Continuar builds a
 * fresh timer from the last recorded timeRemaining. The left and right buttons set isCanceled and
 * leave at once for MainActivity12 or MainActivity13.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.DialogInfoClases10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases10.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity{
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Also the base of the progress scale: millis / (duration * 10) maps the remaining time onto
     * 0–100.
     */
    private int duration;	//Timer Dauer
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Spoken when the left button goes back to MainActivity12, while ejercicioName is spoken
     * whenever this screen moves on to MainActivity13.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Reversible stop flag. The pausing handlers never cancel the timer themselves; the timer's
     * own onTick cancels it once it sees the flag. Only continuar clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (left, right, or exit in the dialog), so a timer still
     * running neither updates views nor fires the finish navigation.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining millis seen by a live tick, used to seed the timer that continuar builds. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView (R.layout.activity_clase_ejercicio);

        // Info Button
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses and opens the info dialog. Nothing outside continuar clears isPaused, so the
        // countdown stays stopped after the dialog closes.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new  DialogInfoClases10(Pause_13.this);
            }
        });

        //Text
        ejercicio0Name = getResources().getString(R.string.trx_10);
        ejercicioName = getResources().getString(R.string.trx_12);
        ejercicioDesc = getResources().getString(R.string.trx_12);
        // Asset file name: read below from the assets folder for the GIF view and also passed to
        // the detail screen.
        ejercicioGif = "trx_12.gif";
        ejercicioVideo = "0ClPx1LCoBg";

        // Titulo
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // imagen gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        AssetManager mngr = getAssets();
        try {
            InputStream is = mngr.open(ejercicioGif);
            // The GIF view takes a byte array, so the whole asset stream is read into memory
            // before animating.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) { // sin gif si no se puede leer
        }

        //colorear icono ejer13
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with red while keeping its shape, marking this icon
        // apart from the others.
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        // imgen side1
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // Details Button
        final String titulo_ = ejercicioName;
        final String desc_ = ejercicioDesc;
        final String gif_ = ejercicioGif;
        final String video_ = ejercicioVideo;
        LinearLayout detail = (LinearLayout)findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF file and video id as string
                // extras. This screen stays paused underneath it.
                Intent mIntent = new Intent(Pause_13.this, DetailActivityClases.class);
                mIntent.putExtra("titulo", titulo_);
                mIntent.putExtra("desc", desc_);
                mIntent.putExtra("gif", gif_);
                mIntent.putExtra("video", video_);
                startActivity(mIntent);
            }
        });

        //Ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Pause
        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Timer
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the reverse direction as the progress value
        // falls.
        progressBar.setRotation(180);

        //Timer
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer can finish, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(Pause_13.this);

        // 40 * 1000 = 40000 ms, with a tick every 100 ms.
        final long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // The first tick after either flag is set cancels this timer without touching the
                // views, so the text and the bar freeze at their last live value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example: 20000 ms left with duration 40 gives 20000 / 400 = 50, half the
                    // scale; 40000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Covers a finish that arrives before any tick has seen the flag, so a paused or
                // abandoned screen does not move on by itself.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from MainActivity13 does not return here.
                finishAffinity();
            }
        }.start();

        // cerrar

        final ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown from its constructor; the timer is paused at the same time
                // so it waits while the user decides.
                new DialogCerrarRutina((Pause_13.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Timer Pause
                gifImageView.stopAnimation();
                // The share chooser opens over this screen, and the countdown waits for continuar
                // on return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //continuar
        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                //Timer Run
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer may not have had a tick since the pause to cancel itself, so it is
                // cancelled explicitly before the new one is built.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration still sets the scale, not timeRemaining, so the bar resumes
                            // where it stopped: 12000 ms left gives 12000 / 400 = 30.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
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
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity(); // Finaliza todas las activity
                    }
                }.start();
            }
        });

        //Pausa
        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer stops itself on its next 100 ms
                // tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //ejercicio anterior
        final ImageView leftAction = findViewById(R.id.left);
        leftAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Timer Pause
                isPaused = true;
                // isCanceled is set as well as isPaused, so nothing the old timer does after
                // finish() can navigate a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Unlike the timed finish, only this activity is finished here, not the rest of
                // the task.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //ejercicio siguiente
        final ImageView rightAction = findViewById(R.id.right);
        rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Timer Pause
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // its name first when voice is on.
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again and stops in onStop,
        // independently of the countdown flags.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina((Pause_13.this));
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built and loaded once, from onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is told to pause and resume along with the activity lifecycle.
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
        // Stops any pending timer so its onFinish cannot start MainActivity13 after this activity
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Exit confirmation. The constructor builds, wires and shows the dialog, so callers just
     * create an instance and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog like the close icon does, leaving the
            // screen paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Timer cancelar
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    // Leaving the workout returns to Clase10Activity rather than to whatever lies
                    // below in the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until continuar is pressed on the
                    // screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
