/*
 * Runs a 40-second countdown on a paused workout screen that shows one exercise's GIF and title.
 * When the countdown ends it can whistle and speak that exercise's name, then opens MainActivity9.
 * The pause, info, share, close and back actions stop the GIF and set isPaused; the running timer
 * sees the flag on its next tick and cancels itself, leaving the time left in timeRemaining. The
 * continue button builds a new timer from timeRemaining. The left and right arrows set both flags
 * and open MainActivity8 or MainActivity9, while DialogCerrarRutina's exit button opens
 * Clase6Nivel1Entreno20.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is the name spoken when stepping back to MainActivity8; the other four
     * describe the exercise shown here and are sent to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused and isCanceled are read on every tick and in both onFinish methods. Setting either
     * flag stops the current timer on its next tick and keeps onFinish from moving to the next
     * screen.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    private boolean isCanceled = false;
    /**
     * Holds the last tick's remaining milliseconds so continue can resume from there. It stays 0
     * until the first tick records a value.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so it does not rotate while the countdown runs.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases20 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown the same way the pause button does, but
                // without the spoken cue.
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel1Entreno20 dialogInfoClases6Nivel1Entreno20 = new DialogInfoClases6Nivel1Entreno20(Pause_9.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ejer11 = findViewById(R.id.ejer11);
        // Only the tab icons up to ejer10 stay visible; ejer11 to ejer15 are removed from the
        // layout with GONE.
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        final TextView textt = findViewById(R.id.titulo);
        textt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Reads the whole GIF asset into memory, because GifImageView takes raw bytes rather
            // than a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }
       
        // Marks ejer9 as the current tab by giving it the exercise icon tinted red.
        final ImageView tabEjercico = findViewById(R.id.ejer9);
        tabEjercico.setImageResource(R.drawable.ic_ejercicios);
        tabEjercico.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),PorterDuff.Mode.SRC_IN);

        final ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        // These final copies are captured by the click listener below, so the detail screen
        // receives the values the fields hold at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent infoAtivity = new Intent(Pause_9.this, DetailActivityClases.class);
                infoAtivity.putExtra("titulo", titu);
                infoAtivity.putExtra("desc", des);
                infoAtivity.putExtra("gif", g);
                infoAtivity.putExtra("video", v);
                startActivity(infoAtivity);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        // The pause label shows the "preparate" string instead of an exercise name.
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "40";
        // The duration in seconds drives both the timer length and the progress scale. With 40,
        // the timer runs 40000 ms and the progress divisor is 400.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int count = duration * 1000;

        // Ticks every 100 ms. Pausing therefore takes effect within about one tick, and
        // timeRemaining can be up to one interval older than the moment of the tap.
        timer = new CountDownTimer(count, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39 950 ms shows "39" and anything under 1000
                    // ms shows "0".
                    String timing = String.valueOf(millisUntilFinished / 1000);

                    textView.setText(timing);

                    // percentage of the countdown still left
                    final int progress = (int) (millisUntilFinished / (duration * 10));

                    // For example, 20000 ms left gives 20000 / 400 = 50, so the bar is half full.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    // A paused or cancelled timer stops itself here rather than being stopped by
                    // the button that set the flag.
                    cancel();

                }

            }

            public void onFinish() {
                // Without this check, a timer that reaches its end while paused would still open
                // the next screen.
                if (isPaused || isCanceled) return;

                // Both settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String toRead = ejercicioName;
                    ttsManager.initQueue(toRead);
                }

                progressBar.setProgress(0);

                Intent rutinaActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(rutinaActivity);
                Pause_9.this.overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so back does not return to earlier screens of the routine.
                finishAffinity();

            }
        }.start();

        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog only shows itself. The countdown stays paused after the dialog is
                // dismissed until the continue button on this screen is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so the countdown does not run out while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Speaks the "sn_weiter" string as an audible cue that the countdown has resumed.
                if (sharedPref.getBoolean("voz", true)) {

                    final String toRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toRead);

                }
                gifImageView.startAnimation();
                // Update the flags
                isPaused = false;
                isCanceled = false;
                if (timer != null) {
                    // A timer paused between ticks may not have cancelled itself yet. Cancelling
                    // it here keeps two timers from updating the view together.
                    timer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                timer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            String timing = String.valueOf(millisUntilFinished / 1000);

                            textView.setText(timing);

                            // The divisor still uses the full duration, so a resumed bar continues
                            // from its earlier level. With 12000 ms left it shows 30, not a
                            // restart at 100.
                            final int progress = (int) (millisUntilFinished / (duration * 10));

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
                            final String toRead = ejercicioName;
                            ttsManager.initQueue(toRead);
                        }

                        progressBar.setProgress(0);

                        Intent rutinaActivity = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(rutinaActivity);
                        Pause_9.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set; the timer stops itself at its next tick, and timeRemaining
                // keeps the last value for continue.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String toRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toRead);
                }

            }
        });

        ImageView mLeft = findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Update the flags
                isPaused = true;
                // Setting isCanceled as well as isPaused makes sure the old timer can neither keep
                // ticking nor fire onFinish after this activity has handed over to MainActivity8.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String toRead = ejercicio0Name;
                    ttsManager.initQueue(toRead);

                }

                Intent rutinaActivity = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(rutinaActivity);
                Pause_9.this.overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows call finish() and leave earlier activities in place.
                finish();
            }
        });

        ImageView mRight = findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Update the flags
                isPaused = true;
                // Same flag handling as the left arrow, so skipping ahead does not also let the
                // countdown open MainActivity9 a second time.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String toRead = ejercicioName;
                    ttsManager.initQueue(toRead);
                }

                Intent rutinaActivity = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(rutinaActivity);
                Pause_9.this.overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible again, matching the stop in
        // onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; it pauses and asks
        // through the dialog instead.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd (adRequest);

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
        // The banner is paused and resumed with the activity so it does not keep working while
        // hidden.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Cancelling here stops the countdown from firing onFinish and starting another
            // activity after this one is destroyed.
            timer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();

    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor, so creating an instance
     * is all a caller needs to do.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a tap outside dismisses the dialog, which has the same
            // effect as cerrar and continuar: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Setting isCanceled before finishing keeps any pending tick or finish from
                    // opening MainActivity9 while Clase6Nivel1Entreno20 is starting.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_9.this.finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing does not restart the countdown; the user still has to press the
                    // continue button on the main screen.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }


}
