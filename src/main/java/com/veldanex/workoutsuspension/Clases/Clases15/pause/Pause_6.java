/*
 * Runs the 40-second rest between the screens MainActivity5 and MainActivity6 in class 15. It
 * shows the upcoming exercise's name and GIF, a seconds readout and a progress bar that falls from
 * 100 to 0. When the countdown completes, it can whistle and speak the exercise name, depending on
 * the pito and voz preferences, then opens MainActivity6 and clears the task. Pause, info, help,
 * share, close and Back all set isPaused, which makes the current timer cancel itself on its next
 * tick; Continue rebuilds the timer from timeRemaining. Left and right also set isCanceled and
 * leave at once.
 */
package com.veldanex.workoutsuspension.Clases.Clases15.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases15.Clase15Activity;
import com.veldanex.workoutsuspension.Clases.Clases15.DialogInfoClases15NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases15.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Seconds of rest; the millisecond length and the progress divisor duration * 10 both come
     * from it.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Shared pause flag read by whichever timer is current; only Continue clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Becomes true when the user leaves by left, right or the exit dialog, so no later tick or
     * finish can act; Continue resets it too.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count shown while running; it is 0 until the first running tick.
     */
    private long timeRemaining = 0;
    //AD
    private AdView mBottomBanner;
    /**
     * Passed to the ad request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Texts and asset names for this step; ejercicio0Name belongs to the step that left returns
     * to.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // z43 names the exercise before this rest and z49 the one after it; the GIF and
        // description both follow z49.
        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        // Stored only to be forwarded as the "video" extra to DetailActivityClases.
        ejercicioVideo ="P7nsub4t6AE";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            //Read input from file
            inputStream = getAssets().open(ejercicioGif);

            //read as byte array
            byte[] byteArray = IOUtils.toByteArray(inputStream);

            //set the gif to the GifImageView
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {}



        ImageView imagenEjercicio = findViewById(R.id.ejer6);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // Marks ejer6 with the exercise icon, recolored red through SRC_IN.
        imagenEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_15);

        // Final copies captured by the info listener; at this point they hold the same values as
        // the fields.
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifn = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout DescEjercicioLayout = findViewById(R.id.info);
        DescEjercicioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewing details pauses the rest; coming back does not resume it, so Continue
                // must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActivityClases.class);
                i.putExtra("titulo", title1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gifn);
                i.putExtra("video", video1);
                startActivity(i);
            }
        });

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The help dialog is created after the timer is already flagged as paused.
                new DialogInfoClases15NoEquip(Pause_6.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Called after the banner field is set, since setUpBottomBanner loads into it without a
        // null check.
        setUpBottomBanner();

        TextView preparar = (TextView) findViewById(R.id.textPausa);
        preparar.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_6.this);
        final String durationString = "40";
        // Fixed rest length of 40 s, parsed to an int for the arithmetic below.
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the countdown starts so that onFinish and the buttons can queue
        // speech.
        ttsManager.init(this);

        // 40 s becomes 40000 ms for the first timer.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A running tick shows the whole seconds left (39999 ms shows 39) and records
                // timeRemaining; a tick after any pause or exit cancels this timer instead.
                if (!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by 400 turns 40000 ms into 100 and 10000 ms into 25, so the bar
                    // tracks the share of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A completion that arrives after a pause or exit is ignored, so the next screen
                // opens only from a countdown that was never interrupted.
                if (isPaused || isCanceled) return;
                // Sound and speech each count as on when the preference was never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // Sets the bar to exactly 0, since the last tick may have left a small value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity ends this activity and the ones below it in the task, so Back
                // from MainActivity6 does not come back to this pause.
                finishAffinity();
            }
        }.start();

        final ImageView exit = (ImageView)findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the exit dialog is up; dismissing the dialog leaves
                // the rest paused.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the rest and sends the fixed text through the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored unless paused, so a second timer is never started while one is already
                // counting.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String empezar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empezar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled, so the value used comes from the last
                // running tick.
                long remaining = timeRemaining;
                // The paused timer may still be waiting for its next tick, and with both flags now
                // false it would keep counting; cancelling it here leaves only the new timer
                // running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: with 12700 ms remaining, the new timer shows 12, sets progress 31
                // (12700 / 400), and on completion follows the same path as the first timer.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView button = (ImageView)findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing only raises the flag; the display freezes at the last tick and the timer
                // cancels itself on the following one.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself on its next tick, so
                // its onFinish cannot later open MainActivity6 after leaving for MainActivity5.
                isPaused = true;
                isCanceled = true;

                // Speaks the previous exercise's name, because left returns to MainActivity5.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so the activities below this one stay in
                // the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This stops the running timer the same way before moving on by hand, so the
                // automatic finish does not start MainActivity6 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Like left, a plain finish, so only this screen is removed from the task.
                finish();
            }
        });
    }

    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to view without checking isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the GIF stops while hidden; the countdown keeps its own state.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back is replaced by the exit dialog and never closes the screen by itself, since
        // super.onBackPressed is not called.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Salir de la app
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation; the close and continue buttons only dismiss it
         * and leave isPaused true, while Salir leaves the routine.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside the dialog or Back dismisses it just like the close
            // button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonBtnCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonBtnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps a pending timer from opening MainActivity6
                    // once the user chose to exit; finish only schedules the close, so the
                    // startActivity below still runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase15Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Ad
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request before loading.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events do not affect the screen.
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
        // Banner work resumes and pauses with the activity; the null checks cover a banner that
        // was never found in the layout.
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
        // countDownTimer is reassigned on each Continue, so this cancels whichever timer is
        // current, the first one or a rebuilt one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
