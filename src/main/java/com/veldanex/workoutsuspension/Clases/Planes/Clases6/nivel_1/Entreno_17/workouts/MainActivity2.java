/*
 * Runs one timed exercise of a workout. It shows the exercise name, a GIF loaded from assets and a
 * 40-second countdown with a progress bar. When the count ends, it whistles, speaks the next
 * exercise's name and opens Pause_3. The isPaused and isCanceled flags are shared by every button
 * and by the countdown timer. A handler that sets either flag makes the running timer stop itself,
 * and only the continue button clears them and starts a fresh timer from timeRemaining. The arrows
 * jump straight to a pause screen, while the close button and the back key go through the
 * DialogCerrarRutina confirmation. Speech and whistle follow the voz and pito preferences, and the
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.Clase6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.DialogInfoClases6Nivel1Entreno17;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause.Pause_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_17.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {

    /**
     * Exercise data set once in onCreate. The detail screen and the spoken prompts read these
     * values.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the exercise that follows this one, spoken when moving forward.
     */
    String ejercicioNext;
    /**
     * Created near the end of onCreate, after the listeners are attached. The listeners only touch
     * it when clicked, which can only happen once onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran, not the true time. Continue resumes from
     * this value: a pause whose last tick saw 23456 ms resumes with a 23456 ms timer.
     */
    private long timeRemaining;
    /**
     * Exercise length in seconds. It sets both the start time (seconds × 1000) and the progress
     * divisor (seconds × 10).
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close, back and both arrows. The running timer cancels
     * itself once it sees this flag, and continue only acts while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /**
     * Set only when leaving the exercise (the arrows or the exit button). Like isPaused it stops
     * the timer, and it also blocks onFinish from moving on.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;

    ImageView ejer10,ejer9,ejer8;


    /**
     * Added to the ad request so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Pauses before the info dialog opens. Nothing here resumes the exercise, so the user
            // has to press continue afterwards.
            gifImageView.stopAnimation();
            isPaused = true;
            DialogInfoClases6Nivel1Entreno17 dialog = new DialogInfoClases6Nivel1Entreno17(MainActivity2.this);
            }
        });

        // These resource keys and the asset name select this screen's exercise. ejercicioNext is
        // the exercise announced when moving on.
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z23);

        ejer11 = findViewById(R.id.ejer11);
        ejer12 = findViewById(R.id.ejer12);
        ejer13 = findViewById(R.id.ejer13);
        ejer14 = findViewById(R.id.ejer14);
        ejer15 = findViewById(R.id.ejer15);



        ImageView ImageView14 = findViewById(R.id.image);
        ImageView14.setImageResource(R.drawable.clases_06);

        TextView textView14 = findViewById(R.id.titulo);
        textView14.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. On IOException
            // the view stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        // Hides the views ejer11 to ejer15 on this screen.
        ejer11.setVisibility
                (View.GONE);
        ejer12.setVisibility
                (View.GONE);
        ejer13.setVisibility
                (View.GONE);
        ejer14.setVisibility
                (View.GONE);
        ejer15.setVisibility(View.GONE);

        // Effectively final copies, so the anonymous detail listener below can capture them.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        // Sets the icon of the ejer2 view.
        ImageView ImageView15 = findViewById(R.id.ejer2);
        ImageView15.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout3 = findViewById(R.id.info);
        linearLayout3.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Pauses the exercise, then opens the detail screen with title, description, GIF
                // asset name and video id. These go under the keys titulo, desc, gif and video.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // Default preferences hold the voz (speech) and pito (whistle) switches. Each is read with
        // true as its default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed length of 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // Continue button
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Acts only after something has paused the exercise. Pressing continue while the
                // timer runs therefore never starts a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining; // Restore remaining time
                if (timer != null) {
                    timer.cancel();
                }
                // Each press of continue builds a new timer. The old one is cancelled just above.
                timer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Setting isPaused or isCanceled makes the timer cancel itself on its next
                        // tick, which is up to 100 ms later.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Shows whole seconds, rounded down: 39999 ms displays as 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The bar value is millis / (duration × 10). With 40 s, 40000 ms gives
                            // 100, 20000 ms gives 50, and it reaches 0 under 400 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update remaining time
                        }
                    }

                    public void onFinish() {
                        // Keeps a timer whose flags were set after its last tick from moving to
                        // the pause screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                };

                timer.start();

                // Speaks the resume prompt only when voz is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }
            }
        });

        // Pause button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                // Queues the pause prompt before setting isPaused. The timer cancels on its next
                // tick, leaving timeRemaining at that tick's value for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text1);
                }
                isPaused = true;
            }
        });

        // Left button
        ImageView BotonIz = findViewById(R.id.left);
        BotonIz.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Both flags are set so this timer stops and can no longer run onCountdownFinish while
            // the screen leaves.
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String mText = getResources().getString(R.string.pausa);
                // Speaks the pausa string followed by this exercise's name. The right arrow names
                // the next exercise instead.
                mText = mText + ejercicioName;
                ttsManager.initQueue(mText);
            }

            // The left arrow goes to Pause_2. The right arrow and the natural finish both go to
            // Pause_3.
            Intent intent = new Intent(MainActivity2.this, Pause_2.class);
            startActivity(intent);
            // With no transition animation the switch is instant, and finish removes this screen
            // from the back stack.
            overridePendingTransition(0, 0);
            finish();
            }
        });

        // Right button
        ImageView BotonDe = findViewById(R.id.right);
        BotonDe.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Same shutdown as the left arrow, but it announces and opens the next step.
            isPaused = true;
            isCanceled=true;
            if (sharedPref.getBoolean("voz", true)) {
                String mText = getResources().getString(R.string.pausa);
                mText = mText + ejercicioNext;
                ttsManager.initQueue(mText);
            }
            Intent intent = new Intent(MainActivity2.this, Pause_3.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            }
        });

        // Close button
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Shows the exit confirmation and pauses. If the user only dismisses it, continue is
            // still needed to resume.
            DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity2.this);
            gifImageView.stopAnimation();
            isPaused = true;
            }
        });

        // Share button
        ImageView Compartir = findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Pauses, then offers the store link as plain text through the system chooser.
            gifImageView.stopAnimation();
            isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the draining bar is drawn mirrored.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Speech engine used by every voz prompt in this screen.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms for the first run. The timer below ticks every 100 ms.
        long remainingTime = duration * 1000; // Set the initial remaining time

        // The first timer follows the same tick and finish rules as the ones continue builds.
        timer = new CountDownTimer(remainingTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scale as the resumed timer: 10000 ms left gives 10000 / 400 = 25.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update remaining time
                }
            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        };

        timer.start();

    }

    @Override
    protected void onStart () {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, leaving the timer and
        // isPaused unchanged.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Stops the GIF while the screen is hidden.
        gifImageView.stopAnimation();
    }

    // Method called when the back button is pressed
    public void onBackPressed () {
        // Does not call super, so back never closes the screen directly. It shows the exit
        // confirmation and pauses instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor. Callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background, so only the custom layout is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing only dismisses. isPaused stays true, so the countdown stays stopped until
            // continue is pressed.
            close.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                    // isCanceled stops the timer. finishAffinity closes this activity and those
                    // below it with the same affinity, then the workout's start screen opens from
                    // the application context.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity2.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno17.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                    // Same as closing: the exercise stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle and speaks the
     * prompt if each is enabled, then moves on to Pause_3.
     */
    private void onCountdownFinish() {
        // Clears the bar before the whistle and speech.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mText = getResources().getString(R.string.pausa);
            // Announces the pausa string followed by the next exercise's name.
            mText = mText + ejercicioNext;
            ttsManager.initQueue(mText);
        }
        Intent intent = new Intent(MainActivity2.this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Request that marks DEVICE_ID as a test device, then loads the banner.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both ad callbacks do nothing.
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
    public void onResume () {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the resume to the banner. The null check covers a resume arriving before
            // the banner is set up.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cancels any timer still running, so it stops ticking once the screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner's resources.
            mBottomBanner.destroy();
        }
    }
}
