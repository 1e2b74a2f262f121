/*
 * Counts down a rest before the exercise in MainActivity10, then hands over to it with an optional
 * whistle and spoken exercise name. The timer callbacks, the button handlers and the exit dialog
 * share three fields. isPaused and isCanceled gate every tick and the finish. timeRemaining keeps
 * the last ticked time so Continue can build a fresh timer from it. Interrupting actions only
 * raise isPaused, and the timer's next tick sees the flag and calls cancel(). Leaving by an arrow
 * or the dialog also raises isCanceled, so a pending timer cannot open the next screen as well.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.Clase12Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.DialogInfoClases12;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity9;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases12.workouts.MainActivity10;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before the exercise run by MainActivity10. It counts down a fixed pause, then
 * opens the next exercise; the arrows jump back to MainActivity9 or ahead to MainActivity10.
 */
public class Pause_10 extends AppCompatActivity{
    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from that device are marked as
     * test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    /**
     * Rest length in whole seconds, set once in onCreate. It gives the timer length and, times 10,
     * the divisor that maps milliseconds left onto the progress bar.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Raised by every handler that interrupts the rest. While it is true, each onTick cancels its
     * timer and onFinish returns at once. Only the Continue handler clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is left by an arrow or by the exit dialog. It blocks onTick and
     * onFinish like isPaused, and only Continue resets it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0 and becomes the length
     * of the timer that Continue creates.
     */
    private long timeRemaining = 0;

    /**
     * The first four describe the upcoming exercise and are shown, spoken or passed as extras.
     * ejercicio0Name is spoken only when the left arrow goes back.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown. Nothing here resumes it; only the Continue
        // handler clears isPaused.
        ImageView Info = findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases12(Pause_10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_01);

        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into a byte array. If opening or reading fails, the exception is
        // swallowed and the screen carries on without setBytes being called.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the ejer10 icon with colorRojo in SRC_IN mode, so only the icon's opaque shape
        // takes the colour.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoEjercicio = findViewById(R.id.image);
        fotoEjercicio.setImageResource(R.drawable.clases_b_10);


        // These final copies exist because the anonymous listener below captures them. They hold
        // the values assigned just above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Pauses before opening DetailActivityClases so the countdown cannot run out while the
        // detail screen covers this one.
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_10.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView)findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Read later for the "pito" and "voz" switches, which gate the whistle and the spoken text
        // and default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is a fixed string, not a stored preference; it parses to 40 seconds.
        String value = "40";
        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so as the value falls the bar empties toward the opposite end from
        // its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before the timer starts because onFinish and several buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int multiplication widened to long: 40 * 1000 = 40000 ms, with a tick requested every
        // 100 ms.
        long milliseconds= duration*1000;
        countDownTimer = new CountDownTimer(milliseconds, 100){
            // Shows whole seconds left, truncated, so 39999 ms shows 39. Progress is millis /
            // (duration*10), e.g. 40000 / 400 = 100 and 30000 / 400 = 75, so the value falls
            // toward 0.
            public void onTick(long millisUntilFinized){
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinized / 1000));
                    int progress = (int) (millisUntilFinized / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinized;
                } else {
                    // The timer stops itself here rather than in the handler that raised the flag.
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }
            // Returns early when paused or cancelled, so a timer that finishes after the user
            // paused or left cannot start MainActivity10.
            public void onFinish(){
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_10.this,
                        MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so Back from MainActivity10 does not land on this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // Shows the exit dialog and pauses. Dismissing the dialog leaves the countdown paused
        // until Continue is pressed.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Pauses, then offers the store address as plain text through the system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a tap while the countdown runs cannot add a second
                // timer.
                if (!isPaused) return;
                // Resume does not restart the old timer, which is cancelled below. It starts a new
                // one from the saved time left.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If Continue comes before any tick has stored a value, end is still 0 and the new
                // timer starts with no time left.
                long end = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer may not have ticked since the pause, so it is cancelled here
                    // before the field is overwritten.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from end. The
                // divisor is still duration*10, so 20000 ms left resumes the bar at 50.
                countDownTimer = new CountDownTimer(end, 100){
                    public void onTick(long millisUntilFinized){
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinized / 1000));
                            int progress = (int) (millisUntilFinized / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinized;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish(){
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_10.this,
                                MainActivity10.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Only raises the flag and speaks. The running timer stops at its next tick, with
        // timeRemaining already saved.
        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Both flags are raised so the current timer neither keeps ticking nor fires onFinish.
        // Only this activity finishes, unlike the affinity-wide finish on timeout.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_10.this,
                        MainActivity9.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest and goes straight to MainActivity10, announcing the same name the timeout
        // would.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_10.this,
                        MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the GIF each time the screen becomes visible without touching isPaused, so the
     * animation can play while the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly: it pauses and asks through the exit dialog.
     */
    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sends one banner request with DEVICE_ID registered as a test device. The listener's
     * callbacks are empty.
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
        });
    }

    /**
     * The banner is resumed and paused in step with the activity. The null checks cover a layout
     * without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Cancels whichever timer is current when the activity is destroyed, then releases the banner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Exit prompt built entirely in its constructor. The close icon and Continue only dismiss it
     * and leave the screen paused, while Salir cancels the rest and returns to Clase12Activity.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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
                    // isCanceled is raised first so any tick or finish still pending does nothing.
                    // Starting Clase12Activity after finish() still works, because finish only
                    // schedules the teardown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12Activity.class));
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

}
