/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF loaded from assets, counts
 * down 45 seconds on a text readout and a progress bar, and when time runs out it whistles, speaks
 * the next exercise and replaces itself with Pause_9. The flags isPaused and isCanceled are shared
 * by every listener and by each countdown's callbacks. Pause, dialog and navigation handlers only
 * set these flags, and the running timer cancels itself on its next tick. Continue builds a fresh
 * timer from timeRemaining. The arrows jump to Pause_8 or Pause_9, and Close or Back opens a
 * dialog that can leave for Clase9Activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases9.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases9.Clase9Activity;
import com.veldanex.workoutsuspension.Clases.Clases9.DialogInfoClases9NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Clases9.pause.Pause_9;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity8 extends AppCompatActivity {

    //PUBLICIDAD
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Set by every action that takes the user's attention away from the exercise. The timer is not
     * cancelled there; its next tick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;

    /**
     * Set only when the screen is being left (the arrows or the exit button in the dialog), so
     * onFinish cannot start a second navigation.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left, copied from each tick that ran while active. Continue uses it as the
     * length of the new timer.
     */
    private long timeRemaining = 0;

    /**
     * Exercise length in seconds. Both timers divide by duration * 10 to turn milliseconds into
     * progress.
     */
    private int duration;
    String ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z13);
        ejercicioDesc = getResources().getString(R.string.Desc_z13);
        ejercicioGif = "z13.gif";
        ejercicioVideo = "GdptS7IsEnQ";
        ejercicioNext = getResources().getString(R.string.z14);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_09);

        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset can't be read, the IOException is swallowed and the view is left without
        // frames. The rest of onCreate, including the countdown, still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the info listener below can capture the values as they are at this
        // point.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        img = findViewById(R.id.ejer8);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layout = findViewById(R.id.info);

        // Opens the detail screen with the exercise's title, description, GIF name and video id.
        // It pauses first, so the countdown is stopped when the user comes back and only Continue
        // resumes it.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 45 seconds per exercise; the first timer below gets 45 × 1000 = 45,000 ms.
        String string = "45";
        duration = Integer.parseInt(string);

        ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog's constructor builds and shows it. Pausing first keeps the countdown
                // stopped while it is open.
                new DialogInfoClases9NoEquip(MainActivity8.this);
            }
        });

        //PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts on a paused screen.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer object before the reference is replaced.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from where the last active tick left off. For example, if the last
                // stored value was 12,300 ms, the new timer runs for 12,300 ms instead of the full
                // 45 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Continue does nothing while the countdown runs, so only one timer counts down.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            // Here duration resolves to the field in seconds, giving millis / 450.
                            // 45,000 ms gives 100, 9,000 gives 20, and 449 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A timer that runs out after a pause or cancel must not move to the next
                        // screen. Only an uninterrupted countdown reaches onCountdownFinish.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextSentence);
                }
            }
        });

        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        // Pause stops the GIF and sets the flag. The timer then cancels itself on its next 100 ms
        // tick, after the last stored timeRemaining.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextSentence);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer neither ticks on nor
                // navigates. The spoken text joins the pausa string with this screen's own
                // exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.pausa);
                    String nextSentence2 = ejercicioName;

                    ttsManager.initQueue(nextSentence + nextSentence2);
                }
                Intent pauseIntent = new Intent(MainActivity8.this, Pause_8.class);
                startActivity(pauseIntent);
                // A zero animation makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forward arrow goes to the same next screen as the countdown finishing,
                // Pause_9.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nextSentence = getResources().getString(R.string.pausa);
                    String nextSentence2 = ejercicioNext;

                    ttsManager.initQueue(nextSentence + nextSentence2);
                }
                Intent activity_pause7 = new Intent(MainActivity8.this, Pause_9.class);
                startActivity(activity_pause7);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        imageButton = findViewById(R.id.buttonClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close behaves like Back: it opens the exit dialog and pauses.
                new DialogCerrarRutina(MainActivity8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE BUTTON
        imageButton = findViewById(R.id.buttonShare);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link through a chooser of apps that accept plain text, pausing
                // first like the other buttons.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";

                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turns the bar half round, so as the progress value falls it shrinks from the other end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above read ttsManager only when clicked, which happens after onCreate
        // returns, so it is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity8.this);

        // This local is in milliseconds and hides the field for the rest of onCreate.
        long duration = this.duration * 1000;

        // The first countdown ticks every 100 ms. Each active tick updates the seconds label
        // (44,999 ms shows 44), the bar and timeRemaining.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // MainActivity8.this.duration is the field in seconds. The local named
                    // duration in this scope already holds milliseconds, and using it here would
                    // shrink progress a thousandfold.
                    int progress = (int) (millisUntilFinished / (MainActivity8.this.duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on each return to the foreground. The countdown keeps whatever paused
        // state it had.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    /**
     * Exit confirmation dialog, built and shown by its constructor. The caller sets isPaused, so
     * dismissing with either close button leaves the countdown paused until Continue.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it like Continue, leaving the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonTerminar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonTerminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels so the stopped timer can't finish into Pause_9, then returns to
                    // Clase9Activity and closes this screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9Activity.class));
                    dialog.dismiss();
                    finish();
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

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly; it only opens the exit dialog and pauses.
        DialogCerrarRutina dialog = new MainActivity8.DialogCerrarRutina(MainActivity8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {

        // Empties the bar, because the last tick before the finish usually left it a little above
        // zero.
        progressBar.setProgress(0);

        // The whistle is on unless the "pito" preference is false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String nextSentence = getResources().getString(R.string.pausa);
            String nextSentence2 = ejercicioNext;

            ttsManager.initQueue(nextSentence + nextSentence2);
        }

        // Reached only from an uninterrupted countdown. It hands over to Pause_9 and finishes, so
        // this screen is not left on the back stack.
        startActivity(new Intent(MainActivity8.this, Pause_9.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //PUBLICIDAD
    private void setUpBottomBanner() {

        // Builds the ad request with DEVICE_ID added as a test device and loads it into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }


    //PUBLICIDAD
    public void onResume() {

        super.onResume();
        // The banner is assigned in onCreate, so it is normally non-null here. The null check only
        // guards against a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //PUBLICIDAD
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    //PUBLICIDAD
    public void onDestroy() {

        super.onDestroy();
        // Stops the current timer so no tick or finish callback reaches a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
