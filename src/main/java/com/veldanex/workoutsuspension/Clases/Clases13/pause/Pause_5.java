/*
 * Runs a 40-second get-ready countdown that shows the next exercise's name, a looping GIF and a
 * draining progress bar, then whistles, speaks the exercise name and opens MainActivity5 with
 * finishAffinity. The click listeners and the timer share three fields. The timer polls isPaused
 * and isCanceled on each tick, and each tick refreshes timeRemaining. Pausing controls only set
 * the flags, while the continue control builds a fresh timer from timeRemaining. The arrow
 * controls jump to MainActivity4 or MainActivity5, and back and close open a dialog that can end
 * the routine and return to Clase13Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private int duration;
    private TextView textView;

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue control starts its new
     * timer from this value, and it stays 0 until the first tick runs.
     */
    private  long timeRemaining = 0;

    /**
     * Name spoken when the previous-exercise arrow is tapped.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        ejercicio0Name = getResources().getString(R.string.z52);

        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be opened, the IOException is swallowed and the view shows no animation.
        try{
            byte[] gifFile = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifFile);
            gifImageView.startAnimation();
        }catch (IOException ex){};


        ImageView ejercicio_5 = findViewById(R.id.ejer5);
        ejercicio_5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with colorRojo, so the icon's shape is kept.
        ejercicio_5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_13);

        // Final copies captured by the info click listener below.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Stops the GIF and sets isPaused so the countdown cancels on its next tick. It then opens
        // the detail screen with the title, description, GIF file name and video id under the
        // extras keys titulo, desc, gif and video.
        info.setOnClickListener(v -> {

            gifImageView.stopAnimation();
            isPaused = true;


            Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
            intent.putExtra("titulo", title);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa;
        textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds. duration is also the divisor for the progress value in both onTick
        // bodies, so it must be set before either timer runs.
        String durationString = "40";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar is drawn reversed as its progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTSManager is shared by the timer callbacks and every voice cue below.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first timer.
        final long millisInFuture = (duration * 1000);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown the same way as the info row, then shows the class info dialog.
        buttonInfo.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            new DialogInfoClases13NoEquip(Pause_5.this);

        });



        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {

                // This flag check is how pausing and leaving stop the timer. Every control that
                // pauses, navigates or leaves must set isPaused or isCanceled, or the old timer
                // keeps ticking and its onFinish still opens MainActivity5.
                if (isPaused || isCanceled){
                    cancel();
                } else {

                    // Integer division floors, so 39999 ms shows 39 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // With duration 40 the divisor is 400. So 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {
                // Stops a timer that reaches its end while paused or after navigation from
                // whistling or leaving the screen.
                if (isPaused || isCanceled) return;

                // The whistle (pito) and voice (voz) cues are on unless the stored preference is
                // false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String speech = ejercicioName;

                    ttsManager.initQueue(speech);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task that share
                // its affinity, so back from MainActivity5 does not return here.
                finishAffinity();

            }
        }.start();



        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(v -> {

            // Dismissing this dialog leaves isPaused true, so the countdown restarts only through
            // the continue control.
            new DialogCerrarRutina(Pause_5.this);
            gifImageView.stopAnimation();
            isPaused = true;

        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the countdown before opening the system share chooser with a plain-text link.
        buttonShare.setOnClickListener(v -> {

            gifImageView.stopAnimation();
            isPaused = true;

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        });



        ImageView continuar = findViewById(R.id.continuar);
        // Clears both flags and replaces the timer instead of restarting it, because the paused
        // timer has already cancelled itself on a tick.
        continuar.setOnClickListener(v -> {

            if (sharedPref.getBoolean("voz", true)) {

                String speech = getResources().getString(R.string.sn_weiter);

                ttsManager.initQueue(speech);

            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // Captured before the old timer is cancelled, so the new one starts from the last
            // unpaused tick. For example, if the pause came at 12300 ms, the new timer runs 12300
            // ms and its first progress is at most 30.
            final long timeRemainingCopy = timeRemaining;

            // Cancelling first keeps two timers from ticking at once when continue is tapped
            // without a prior pause.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Same tick and finish logic as the first timer. The progress divisor still uses the
            // full duration, so the bar resumes at the level it had when paused.
            countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                public void onTick(long millisUntilFinished) {

                    if (isPaused || isCanceled){
                        cancel();
                    } else {

                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    }

                }

                public void onFinish() {
                    if (isPaused || isCanceled) return;

                    if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                    if (sharedPref.getBoolean("voz", true)) {

                        String speech = ejercicioName;

                        ttsManager.initQueue(speech);

                    }

                    progressBar.setProgress(0);

                    Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();

                }
            }.start();

        });



        ImageView pausa = findViewById(R.id.pausa);
        // Only sets the flag. The running timer cancels itself on its next tick, and timeRemaining
        // keeps the last value for the continue control.
        pausa.setOnClickListener(v -> {

            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {

                String speech = getResources().getString(R.string.sn_pause);

                ttsManager.initQueue(speech);

            }

        });



        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(v -> {

            // Both flags are set so the old timer neither ticks nor finishes after leaving.
            // finish() rather than finishAffinity leaves earlier activities on the stack.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {

                String speech = ejercicio0Name;

                ttsManager.initQueue(speech);

            }

            Intent intent = new Intent(Pause_5.this, MainActivity4.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        });



        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(v -> {

            // Skips the rest of the countdown and opens MainActivity5 at once, announcing the same
            // name onFinish would.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {

                String speech = ejercicioName;

                ttsManager.initQueue(speech);

            }

            Intent intent = new Intent(Pause_5.this, MainActivity5.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        });

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();

    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // super is not called, so back does not leave directly. It opens the close-routine dialog
        // and pauses, like the close button.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows a titleless dialog with a transparent background inside its constructor, so
     * creating the object is its whole use. Its exit button writes isCanceled on the enclosing
     * activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            buttonCerrar.setOnClickListener(v-> dialog.dismiss());

            buttonContinuar.setOnClickListener(v-> dialog.dismiss());

            buttonSalir.setOnClickListener(v->{
                // isCanceled keeps the paused timer from running onFinish while this activity
                // finishes and Clase13Activity opens.
                isCanceled = true;

                dialog.dismiss();
                finish();
                startActivity(new Intent(getApplicationContext(), Clase13Activity.class));


            });

            dialog.show();
        }
    }



    private void setUpBottomBanner() {
        // Loads one banner request tagged with DEVICE_ID as a test device. Both listener callbacks
        // are empty.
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
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: resumed here, paused in onPause and
            // destroyed in onDestroy.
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
        // countDownTimer holds the timer the continue control created last, so this cancels
        // whichever timer is current.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
