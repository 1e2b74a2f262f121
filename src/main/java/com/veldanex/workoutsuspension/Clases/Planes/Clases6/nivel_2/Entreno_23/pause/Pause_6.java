/*
 * Shows a 40-second rest screen that counts down and then opens MainActivity6, carrying the
 * upcoming exercise's name, GIF and detail info. A CountDownTimer built in onCreate drives a timer
 * text and a progress bar. Each tick checks isPaused and isCanceled. When either is set, the timer
 * cancels itself, leaving the last remaining time in timeRemaining. The continue button replaces
 * it with a new timer of that length. The arrows, the exit dialog and the timer's own finish are
 * the ways out; each sets isCanceled or returns early, so only one of them navigates.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.Clase6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.DialogInfoClases6Nivel2Entreno23;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_23.workouts.MainActivity6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as the test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, detail, share, close and back. Cleared only by the continue button,
     * which also restarts the countdown.
     */
    private boolean isPaused = false;
    private CountDownTimer progressBarTimer;
    /**
     * Set when the screen is being left: by the arrows and by the dialog's exit button. Both the
     * tick check and the finish check honour it.
     */
    private boolean isCanceled = false;
    /**
     * The remaining milliseconds at the last running tick. It is zero until the first tick records
     * a value, and the continue button's new timer starts from it.
     */
    private long timeRemaining;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name names the exercise of MainActivity5 and is spoken by the back arrow. The
     * others describe the exercise shown here and opened next.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Starts every new instance of the activity with no saved time.
        timeRemaining = 0;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses before opening the info dialog. Closing that dialog does not resume the
        // countdown; that needs the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(Pause_6.this);
            }
        });

        // Loads both names from string resources. The description, GIF asset name and video id are
        // passed to the detail screen.
        ejercicio0Name = Pause_6.this.getResources().getString(R.string.z39);
        ejercicioName = Pause_6.this.getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        ejer11 = findViewById(R.id.ejer11);
        // Hides indicator icons 11 to 15, leaving the rest of the row visible.
        ejer11.setVisibility(View.GONE);

        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView tv = (TextView)findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array and starts animating at once. An
        // IOException is swallowed, so the screen stays usable without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Gives the sixth indicator the exercise icon tinted red, marking where this pause falls
        // in the sequence.
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies, so the anonymous info listener can capture them for the
        // DetailActivityClases extras.
        final String titu = ejercicioName, des = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. When the user returns, the timer stays
        // stopped until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView texto = findViewById(R.id.textPausa);
        texto.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The local and the field hold the same 40 seconds. The timers defined later in onCreate
        // capture the local value.
        int duration = Integer.parseInt("40");
        this.duration = duration;

        progressBar = findViewById(R.id.progressBar);
        // Rotates the progress bar by 180 degrees, so its fill runs from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //Speech

        progressBarTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated. At 39950 ms it shows 39, and below 1000 ms it
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 400. This gives 100 at 40000 ms, 25 at 10000
                    // ms and 0 in the final 399 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Punto donde ststoy
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stopping here, instead of in the pause handlers, means a paused timer ends
                    // on its next tick. Resuming always makes a new timer.
                    cancel();
                }
            }

            public void onFinish() {
                // Returns before any sound or navigation if the user paused or left between the
                // last tick and the finish.
                if (isPaused || isCanceled) return;

                // Both the "pito" whistle and the "voz" speech default to on when the preference
                // has never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Speech
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                //Speech

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so pressing back from
                // MainActivity6 does not return to this pause screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        // Pauses and shows the exit confirmation. The dialog's buttons decide what happens next.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then offers the plain-text store link through the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored unless paused, so repeated presses cannot stack several timers.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Clears both flags before the new timer starts, so its first tick is not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels the previous timer in case its cancelling tick has not run yet. Without
                // this, both timers would count down.
                if (progressBarTimer != null) {
                    progressBarTimer.cancel();
                }
                // Reads timeRemaining as it stands now. For example, a pause at the tick reporting
                // 23400 ms resumes with a 23400 ms timer, showing 23 and progress 58.
                progressBarTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Still divides by the full 40-second length, not by the shorter
                            // resumed total. The bar therefore continues from where it stopped
                            // instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //Punto donde ststoy
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same guard as the first timer's finish, so a later pause also
                        // cancels this one's navigation.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        //Speech
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        //Speech

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and flags the pause. The timer itself stops on its next
                // tick, which still counts from the time saved at the previous tick.
                gifImageView.stopAnimation();
                isPaused = true;

                //Speech
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                //Speech
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled is set as well as isPaused, so the pending tick cancels the
                // countdown. Its onFinish therefore should not also launch MainActivity6 after we
                // navigate away.
                isPaused = true;
                isCanceled = true;

                //Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since MainActivity5 is opened next.
                    ttsManager.initQueue(ejercicio0Name);
                }
                //Speech

                Intent intent;
                // The back arrow goes to MainActivity5 and closes only this activity, not the
                // whole task.
                intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set, so the countdown that is still running ends on its next tick
                // and its finish cannot run.
                isPaused = true;
                isCanceled = true;

                //Speech
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the upcoming exercise name, the same text the timer's finish would
                    // speak, because this skips straight to MainActivity6.
                    ttsManager.initQueue(ejercicioName);
                }
                //Speech

                Intent intent;
                intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {

        super.onStart();
        // Restarts only the GIF when the screen becomes visible. The countdown remains paused if
        // it was paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {

        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit confirmation instead of closing the screen, and pauses like the
        // close button.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog. The instance itself is not kept by its
     * callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Lets the dialog be dismissed by tapping outside or pressing back. This only
            // dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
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

                    // Set before finishing, so a finish still pending cannot open MainActivity6
                    // once the user has chosen to leave for Clase6Nivel2Entreno23.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class));
                }
            });

            // Only closes the dialog. The screen stays paused until its own continue button is
            // pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Builds a request that lists DEVICE_ID as a test device and loads it into the bottom
        // banner. The listener callbacks are empty.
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
        // Passes the activity's resume on to the banner. The null check guards against the view
        // not having been looked up.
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
        // Cancels whichever timer is current, the original or a resumed one, so none of its
        // callbacks runs after destruction.
        if (progressBarTimer != null) {
            progressBarTimer.cancel();
        }
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
