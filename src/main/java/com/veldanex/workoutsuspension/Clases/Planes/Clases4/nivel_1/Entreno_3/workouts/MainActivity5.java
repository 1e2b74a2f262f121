/*
 * Runs one timed exercise screen in a workout plan. It shows the exercise title and an animated
 * GIF read from the app's assets, then counts 20 seconds down in 100 ms ticks on a text label and
 * a progress bar. Every click handler and both timers share the isPaused, isCanceled and
 * timeRemaining fields. Pause only sets a flag, and the running timer cancels itself on its next
 * tick. Resume starts a new timer from the saved remaining time. Arrows, countdown end and the
 * exit dialog leave for other screens, with optional speech and whistle cues, and a bottom banner
 * and an interstitial ad load alongside.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.Clase4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.DialogInfoClases4Nivel1Entreno3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_3.pause.Pause_6;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set in onCreate. Both timers and the progress formula divide by
     * it, so it must stay above zero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, pause, close, share, back and arrow actions. Only the resume button clears
     * it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is left through an arrow or the exit dialog. It makes any live timer
     * cancel on its next tick and skips onFinish, so no second pause screen is launched.
     */
    private boolean isCanceled = false;

    private InterstitialAd mInterstitialAd;

    /**
     * Milliseconds left as of the last tick that ran unpaused. Resume builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;

    /**
     * Set once in onCreate. The name, description, GIF and video values go to the detail screen,
     * and ejercicioNext is spoken when moving on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;
    String ejercicioGif;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and pauses the countdown while the info dialog is open. Only the
                // resume button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno3 DialogInfoClases4Nivel1Entreno3 = new DialogInfoClases4Nivel1Entreno3(MainActivity5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        // add image into imageview
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_04);

        // load content of ejercicioName
        TextView textViewEjercicio = findViewById(R.id.titulo);
        textViewEjercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        String gifFileName = ejercicioGif;

        try {
            // Reads the whole GIF asset into memory before handing it to the view. If the asset is
            // missing, the IOException is caught, the view stays empty and the rest of onCreate
            // still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gifFileName));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies captured by the detail-screen click handler.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerValue = "20";
        // Gives a 20-second exercise, which the first timer turns into 20000 ms.
        duration = Integer.parseInt(timerValue);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores presses unless paused, so a second timer is never started on top of one
                // that is still running.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long startTime = timeRemaining;
                // The old timer may not have ticked since the pause and so may still be live.
                // Cancelling it here keeps it from racing the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel only sets the flags. The running timer sees the flags
                        // on its next tick, within 100 ms, and cancels itself. The resume button
                        // clears both flags before the next timer starts.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Maps the remaining time onto a 0–100 scale. With duration 20 the
                            // divisor is 200, so 20000 ms gives 100, 10000 ms gives 50 and 150 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }
                    public void onFinish() {
                        // The last tick may have run before a pause arrived. This guard stops a
                        // paused or abandoned countdown from still moving to the next screen.
                        if (isPaused || isCanceled) return;

                       onCountdownFinish();
                    }
                }.start();
                // Voice cues are on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String weiter = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing leaves the label and bar at the last tick's values. timeRemaining keeps
                // that same value for resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String stop = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stop);
                }
                isPaused = true;
            }
        });

        // Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before finishing, so the live timer dies on its next tick
                // and its onFinish cannot also launch a pause screen. The spoken text names the
                // current exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String pausaText = getResources().getString(R.string.pausa);

                    String nextExcersice =ejercicioName;

                    ttsManager.initQueue(pausaText + nextExcersice);

                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Removes the transition animation, so the switch to the pause screen is instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit path as the left arrow, but it goes to Pause_6 and speaks the next
                // exercise. That matches what the countdown does when it ends on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String pausaText = getResources().getString(R.string.pausa);

                    String nextExcersice = ejercicioNext;

                    ttsManager.initQueue(pausaText + nextExcersice);

                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // close button

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The dialog shows itself from its constructor, so creating it is enough. The
                // countdown is paused while the dialog is up.
                MainActivity5.DialogCerrarRutina DialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImage = (ImageView) findViewById(R.id.buttonShare);
        shareImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes the falling progress value drain from the opposite
        // end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTSManager is created before the first timer starts. The speaking click handlers all use
        // this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 20 × 1000 = 20000 ms, delivered as ticks every 100 ms.
        long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                if (isPaused || isCanceled) return;

               onCountdownFinish();
            }
        }.start();

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later show has content.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. The countdown flags are not
        // touched.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen. It pauses and asks for confirmation through the same
        // dialog as the close button.
        MainActivity5.DialogCerrarRutina DialogCerrarRutina = new MainActivity5.DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog entirely inside its constructor. It stops the
     * countdown only on exit.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonResume = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // resume button is pressed.
                    dialog.dismiss(); // descarta el cuadro de diálogo
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                    // Clears this task's activities and then starts the plan screen. isCanceled is
                    // set so that a timer still ticking stops without opening a pause screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno3.class));
                    MainActivity5.this.mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only dismisses the dialog. The resume button must
                    // still be pressed to continue the countdown.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs only when a countdown ends while neither paused nor cancelled. It empties the bar,
     * plays the optional whistle, speaks the next exercise and then replaces this screen with
     * Pause_6.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        // The whistle is on unless the "pito" preference has been stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext()); //play whistle after finishing the exercise
        }
        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);

            String nextExcersice = ejercicioNext;

            ttsManager.initQueue(pausa + nextExcersice);

        }
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        MainActivity5.this.overridePendingTransition(0, 0);
        finish(); // close this activity
    }

    private void setUpBottomBanner() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override public void onAdLoaded() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Keeps the banner in step with the activity lifecycle. The null checks cover
            // callbacks that arrive before onCreate has assigned the banner.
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
        // Stops a live timer so its ticks cannot reach views after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    /**
     * Called once at creation and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
