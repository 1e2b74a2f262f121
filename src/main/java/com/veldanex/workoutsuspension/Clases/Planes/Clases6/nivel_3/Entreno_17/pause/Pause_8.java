/*
 * Runs the rest period between two exercises: a GIF and the name of the coming exercise, a
 * 40-second countdown with a progress bar, and voice and whistle cues. onCreate loads the exercise
 * data, binds the views, starts the first timer and then attaches the click handlers. Each pausing
 * action only raises a flag; the timer stops itself on its next tick, and continuar replaces it
 * with a new timer sized from timeRemaining. The countdown's end and the right arrow open
 * MainActivity8, and the left arrow returns to MainActivity7. Close and back open a dialog whose
 * exit button leaves for Clase6Nivel3Entreno17, while the banner ad follows the activity
 * lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.Clase6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.DialogInfoClases6Nivel3Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_17.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 9 of this workout. A 40-second countdown runs, then it moves
 * on to MainActivity8. The two flags isPaused and isCanceled are shared by every timer this screen
 * starts, and they are how any running timer gets stopped.
 */
public class Pause_8 extends AppCompatActivity {

    /**
     * Countdown length in seconds, set to 40 in onCreate; the millisecond total and the progress
     * divisor are both derived from it, so changing it rescales the bar as well.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Millisecond value from the latest active tick; continuar uses it as the length of the
     * replacement timer. It stays 0 until a tick has run.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    ImageView ejer9, ejer8, ejer10, ejer11, ejer12,ejer13, ejer14, ejer15;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";//prueba

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is forced, so turning the device does not recreate the activity and restart the
        // 40-second countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView button = (ImageView)findViewById(R.id.buttonInfoClases);
        // Opening the info dialog only sets isPaused; the running timer cancels itself on its next
        // tick, and the user resumes with the continuar button.
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno17 dialogos = new DialogInfoClases6Nivel3Entreno17(Pause_8.this);
            }
        });

        // ejercicio0Name is spoken when the left arrow goes back to MainActivity7; the other four
        // values describe the exercise that follows this rest and are shown in the title, spoken
        // when the countdown ends and passed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // File name looked up in the app's assets folder further down.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        // Indicators 11 to 15 of the shared layout are hidden for this workout.
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the IOException is swallowed and the view shows
        // no animation; the countdown is set up either way.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // The ejer8 indicator gets the exercise icon, and the SRC_IN red tint recolours every
        // opaque pixel of it.
        ImageView buttonInfo =findViewById(R.id.ejer8);
        buttonInfo.setImageResource(R.drawable.ic_ejercicios);
        buttonInfo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies are required because the anonymous listener below captures them; if an
        // extra key is renamed here, the detail screen must read the new name.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Holds the "pito" and "voz" switches read below; both default to true, so if a setting is
        // absent, whistle and voice are on.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the opposite side as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and the button handlers queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisTotal= duration*1000; // Total number of millis

        // Ticks every 100 ms over 40,000 ms, which is duration times 1000.
        countDownTimer = new CountDownTimer(millisTotal, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39,950 ms remaining shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration times 10, which maps the full span to 0..100: with
                    // duration 40 it is 400, so 40,000 ms gives 100 and 20,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Once either flag is set, the timer stops itself here and leaves
                    // timeRemaining at the last active tick.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard stops a timer that ends while paused or canceled from playing sounds
                // and opening MainActivity8.
                if (isPaused || isCanceled) return;

                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }

                progressBar.setProgress(0);

                // No transition animation is used, and finishAffinity also closes the activities
                // below this one in the task that share its affinity, so back from MainActivity8
                // does not reach earlier screens.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0,0);
                Pause_8.this.finishAffinity();
            }
        }.start();

        final ImageView buttonx =(ImageView)findViewById(R.id.buttonClose);
        // Constructing the dialog shows it; isPaused then halts the countdown on its next tick
        // while the dialog is open.
        buttonx.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Pause_8.DialogCerrarRutina dialogos = new Pause_8.DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown, and returning from the chooser does not resume it;
                // the user has to press continuar.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonW = (ImageView) findViewById(R.id.continuar);
        buttonW.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Any handler that sets isPaused (info, close, share, pause, back) can be undone
                // here; clearing isCanceled too lets the replacement timer's checks pass.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If pause came before any tick stored a value, timeRemaining is still 0 and the
                // replacement timer starts with no time left.
                long millisTotal = timeRemaining;
                if (countDownTimer != null) {
                    // The old instance is cancelled explicitly in case it has not yet reached the
                    // tick that would cancel it.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisTotal, 100) {
                public void onTick(long millisUntilFinished) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // The divisor is still duration*10 rather than the remaining time, so the
                        // bar continues from where it stopped: resuming at 15,000 ms gives 37, not
                        // 100.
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
                        String Text = ejercicioName;
                        ttsManager.initQueue(Text);
                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intent);
                    Pause_8.this.overridePendingTransition(0,0);
                    Pause_8.this.finishAffinity();
                }
            }.start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Only the flag and the GIF change here; the timer object keeps running until its
                // next tick cancels it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown cannot fire onFinish after MainActivity7
                // opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicio0Name;
                    ttsManager.initQueue(Text);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0,0);
                Pause_8.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead cancels the timer first. Otherwise the timer would start
                // MainActivity8 a second time when it ran out.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = ejercicioName;
                    ttsManager.initQueue(Text);
                }
                // Unlike the timer's end, which calls finishAffinity, this path calls finish() and
                // closes only this screen.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                Pause_8.this.overridePendingTransition(0,0);
                Pause_8.this.finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never leaves directly; it opens the close
        // dialog and pauses the countdown.
        DialogCerrarRutina dialogos = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog itself, so callers discard the instance.
     * Dismissing with the X or the continue button leaves isPaused set, so the countdown stays
     * halted until continuar is pressed.
     */
    private class DialogCerrarRutina{ //subclase
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonX = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown on its next tick and blocks its onFinish
                    // before this screen finishes and Clase6Nivel3Entreno17 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno17.class));
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume(){
        // The banner is paused and resumed together with the activity; the null check covers a
        // call before onCreate has assigned it.
        super.onResume();
        AdView bannerView = mBottomBanner;
        if (bannerView != null)
            bannerView.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        AdView bannerView = mBottomBanner;
        if (bannerView != null)
            bannerView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps timer callbacks from updating views or starting activities after
        // this screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        AdView adView = mBottomBanner;
        if (adView != null) {
            adView.destroy();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; both listener callbacks are empty hooks.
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
}
