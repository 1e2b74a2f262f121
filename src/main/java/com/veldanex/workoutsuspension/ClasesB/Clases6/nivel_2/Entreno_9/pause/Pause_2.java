/*
 * Runs a 50-second rest countdown before the trx_15 exercise, showing that exercise's title and
 * looping GIF, the seconds left, a progress bar and a bottom ad banner. A CountDownTimer ticking
 * every 100 ms updates the display. The isPaused and isCanceled flags are shared by every button
 * handler and by both timers; a running timer checks them on each tick and cancels itself, and
 * timeRemaining keeps the last unpaused tick so Continue can start a fresh timer from that point.
 * When a timer finishes unpaused, it can whistle and speak the exercise name, then opens
 * MainActivity2 and calls finishAffinity. The left and right buttons leave at once for
 * MainActivity1 or MainActivity2, while the close button and Back open a dialog whose exit button
 * returns to Clase6Nivel2Entreno9.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.pause;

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

import androidx.annotation.NonNull;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.Clase6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.DialogInfoClases6Nivel2Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_9.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Created and initialised in onCreate before the first timer starts, because timer finishes
     * and button handlers queue speech through initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * ejercicio0Name is spoken only when the left button goes back to MainActivity1; ejercicioName
     * is the title and is spoken when the countdown ends or on the right button.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Pause, info, share, close and Back set this flag; the timer does not stop at that moment but
     * cancels itself on its next tick, which leaves timeRemaining at the last value it ticked
     * while unpaused.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving (left, right or the dialog's exit), so a timer that still finishes
     * afterwards skips its whistle, speech and navigation; Continue resets it to false.
     */
    private boolean isCanceled = false;
    /**
     * Stays 0 until the first unpaused tick, so pausing before any tick and then pressing Continue
     * builds a timer of 0 ms.
     */
    private long timeRemaining = 0;

    /**
     * Passed to addTestDevice in setUpBottomBanner so that requests from a device with this ID are
     * marked as test ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps a rotation from recreating the activity, which would run onCreate
        // again and restart the countdown at 50 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView dialog = findViewById(R.id.buttonInfoClases);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor runs here; the instance is not used afterwards.
                DialogInfoClases6Nivel2Entreno9 dialogo = new DialogInfoClases6Nivel2Entreno9(Pause_2.this);
            }
        });

        // The description field reads the same trx_15 string as the name, and the GIF and video
        // strings are passed on unchanged to the detail screen.
        ejercicio0Name = getResources().getString(R.string.trx_11);
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // The shared layout activity_clase_ejercicio has exercise slots up to ejer15; this routine
        // hides slots 11 to 15 and leaves the rest as the layout defines them.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read whole into a byte array for GifImageView; an IOException, for example
        // when the asset file is missing, is swallowed, so the screen works without a GIF.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // SRC_IN replaces the icon's colours with colorRojo while keeping its shape, which marks
        // the ejer2 slot on this screen.
        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // Copies taken once for the info listener to capture, so any later change to the fields
        // would not reach the detail screen.
        String titulo1 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extra keys are what DetailActivityClases receives; "desc" carries the
                // same text as "titulo" because both come from trx_15.
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // The banner loads here; onResume, onPause and onDestroy below pass the activity's
        // lifecycle on to it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // Preferences are read at the moment of use, so the "pito" and "voz" switches are checked
        // again at each whistle or phrase, and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is 50 seconds; it sets the timer length and the progress divisor.
        duration = Integer.parseInt("50");

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar mirrored, so as progress falls it empties from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 50 × 1000 = 50,000 ms; the product is an int that is widened to long, which is exact at
        // this size.
        long total = (duration * 1000);

        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {

                // Cancelling inside the tick means the buttons only have to flip a flag, and
                // timeRemaining is never overwritten with a value from a paused period.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 49,999 ms shows 49 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 50 the divisor is 500: 50,000 ms gives 100, 25,000 ms gives 50
                    // and 499 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that finishes after a pause or after leaving does nothing, so it cannot
                // whistle or open MainActivity2 a second time.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The bar is cleared because the last tick can leave it above 0, for example at 1
                // when 500–999 ms remained.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the others beneath it in the task, so
                // MainActivity2 becomes the only screen of the routine left in the back stack.
                finishAffinity();
            }

        }.start();

        // The dialog is shown first, then the GIF and countdown are paused; only the dialog's exit
        // button sets isCanceled.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, and it stays paused after the chooser closes until
        // Continue is pressed.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick does not
                // cancel it at once.
                isPaused = false;
                isCanceled = false;
                // The old timer has normally cancelled itself on a paused tick already; cancelling
                // again before replacing the reference keeps onDestroy cancelling the current
                // timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same divisor as the first timer, so the bar resumes where it
                            // stopped: resuming at 30,000 ms shows 60.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only stops the GIF and sets the flag, and may speak sn_pause; the countdown stops
        // on its next tick.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        // Setting both flags stops the running timer and blocks its onFinish; unlike the timer's
        // end, this calls finish(), which closes only this activity.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the countdown and opens MainActivity2 at once, with the same spoken
        // name the timer's end would use.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Runs after onCreate and after any return to the screen, even when isPaused is true, so the
     * GIF moves again while the countdown stays paused.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Only the GIF stops here; isPaused is not set, so the countdown keeps running while the
     * screen is hidden and can still finish and open MainActivity2.
     */
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so Back never closes this screen directly; it pauses the countdown and
     * asks through the dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of its work happens in the constructor, which builds, wires and shows the dialog; the
     * instance keeps no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by Back or an outside touch, which acts like
            // the close and continue buttons and leaves isPaused true.
            dialog.setCancelable(true);
            // The transparent window background lets the shape drawn by the layout itself show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // startActivity here is the outer activity's method; the application context only
            // builds the Intent, and isCanceled keeps a late onFinish from navigating.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno9.class));
                }
            });

            // Dismissing does not resume anything; the countdown waits for the screen's Continue
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds one ad request and loads it; both listener callbacks are empty, so ad events change
     * nothing on this screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override

            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    /**
     * The null checks cover any call that comes before onCreate assigns the banner.
     */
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

    /**
     * Cancelling the current timer stops ticks and the finish navigation after the activity is
     * gone; any earlier timer has already cancelled itself or been cancelled on Continue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
