/*
 * Runs a 40-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title, animated GIF and a link to its details. A CountDownTimer updates a text
 * counter and a reversed progress bar every 100 ms. When it finishes, it optionally whistles and
 * speaks the exercise name, then opens MainActivity11. The fields isPaused and isCanceled are
 * shared by every button handler and both timer instances. Pausing makes the running timer cancel
 * itself on its next tick, and the continue button starts a fresh timer from the last recorded
 * timeRemaining. The left and right arrows skip straight to the previous or next screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.Clase6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.DialogInfoClases6Nivel1Entreno18;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_18.workouts.MainActivity11;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and navigation handlers; a running timer checks it on
     * every tick and stops itself once it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that this screen is being left, so a timer that is still pending will neither tick nor
     * navigate; only the continue handler resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue handler restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * Passed as a test device to every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The info dialog pauses the countdown as well as the animation; resuming needs
                // the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(Pause_11.this);
            }
        });

        // ejercicio0Name is announced when going back with the left arrow, and ejercicioName when
        // moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from the app assets into a byte array for GifImageView; if the
            // asset cannot be opened, the exception is swallowed and no animation is shown.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        {

            ImageView ejer11 = findViewById(R.id.ejer11);
            ejer11.setImageResource(R.drawable.ic_ejercicios);
            ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        }

        ImageView imgView = (ImageView) findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_06);

        // Final copies are taken so the anonymous click listener can put them into the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout linIn = findViewById(R.id.info);
        linIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActivityClases receives the title, description, GIF asset name and video
                // id under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Pause_11.this, DetailActivityClases.class);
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

        // we init sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // pause length in seconds
        final String param = "40";
        // Both the initial timer length (duration * 1000 ms) and the progress divisor come from
        // this value.
        duration = Integer.parseInt(param);

        // we get views references
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // we init TextToSpeech field
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //countdown starts
        countDownTimer = new CountDownTimer((duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinish) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinish / 1000));
                    // Dividing by duration * 10 turns the remaining milliseconds into a percentage
                    // of the full pause: with duration 40 the divisor is 400, so 40000 ms gives
                    // 100 and 20000 ms gives 50.
                    final int progress = (int) (millisUntilFinish / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinish;
                } else {
                    // The timer is stopped from inside its own tick instead of from the pause
                    // handler, so pausing only takes effect at the next tick, within 100 ms.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Without this guard, a timer that reaches zero after a pause or after navigating
                // away would still open the next exercise.
                if (isPaused || isCanceled) return;

                // The whistle and voice prompts are on by default; they are skipped only when the
                // preferences pito or voz are set to false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this pause screen along with the activities beneath it in
                // the task that share its affinity, so the user cannot go back into the finished
                // countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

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

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a pause actually happened; otherwise a second timer would
                // run alongside the first.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is needed because the old one was cancelled; it runs only for the
                // remaining time, while the progress divisor still uses the full duration. For
                // example, resuming at 12000 ms puts the bar back at 30 rather than refilling it.
                long time = timeRemaining;
                // Cancels any timer left over, so only one instance can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinish) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinish / 1000));
                            final int progress = (int) (millisUntilFinish / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinish;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The resumed timer repeats the original finish sequence: whistle, spoken
                        // exercise name, then navigation to MainActivity11.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String siguiente = ejercicioName;
                            ttsManager.initQueue(siguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag and the animation change here; the running timer notices the flag
                // on its next tick and cancels itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(pause);
                }
            }
        });

        // We catch every click on left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before navigating, so any tick or finish still pending from
                // the old timer does nothing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }
                // Goes back to the previous exercise screen. Unlike a natural finish, this uses
                // finish(), so only this activity is closed.
                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // We catch every click on right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                // Skips the rest of the pause and opens the next exercise at once, with no
                // whistle.
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    // We override onStart
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible. It also restarts here after
        // returning from the detail screen, even though the countdown stays paused.
        gifImageView.startAnimation();
    }

    // We override onStop
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted: instead of leaving, the screen shows the close-routine dialog and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless, cancelable confirmation dialog as soon as it is constructed;
     * the instance itself is not kept by callers.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close icon and the continue button only dismiss the dialog; the
                    // countdown stays paused until the continue button on the main screen is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set first, so the paused timer cannot later navigate to the
                    // next exercise, and then the user is returned to the workout overview,
                    // Clase6Nivel1Entreno18.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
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

    // we load the banner ad
    private void setUpBottomBanner() {
        // The request is built once and loaded into the banner found in onCreate, so this must run
        // after mBottomBanner is assigned.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app after tapping on an ad.
            }
        });
    }

    // We override methods to call adView
    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard lifecycle calls that could run before onCreate reached the banner
        // lookup.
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
        // Cancelling here stops a timer that is still running from firing onFinish and starting
        // MainActivity11 after this activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
