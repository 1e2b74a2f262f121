/*
 * Runs one timed exercise screen: it shows the exercise name and an asset GIF, counts down 40
 * seconds with a turned progress bar and optional speech, and loads a bottom ad banner. The flags
 * isPaused and isCanceled are shared by every control and both CountDownTimer instances. Controls
 * only set the flags, and each timer checks them on every tick and cancels itself. Each active
 * tick saves timeRemaining, from which continue builds a replacement timer. A natural finish or
 * the right arrow moves to Pause_8, the left arrow to Pause_7, and the close dialog's exit returns
 * to Clase1ActivityMusculo1.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_7;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds, 40 after onCreate. Both timers divide by duration * 10 = 400 to
     * map milliseconds onto 0..100.
     */
    private int duration;
    private com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Shared by every control and both timer variants. While true, ticks cancel the timer and
     * onFinish does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only on the paths that leave the screen. It blocks onFinish the same way, so leaving
     * cannot also trigger onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count stored by an active tick, and the length of the timer continue
     * builds.
     */
    private long timeRemaining = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so the activity is not recreated by rotation and the countdown is
        // not restarted.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.z59);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z59);
        ejercicioGif = "z59.gif" ;
        ejercicioVideo = "diViHOkOZyg";
        // The next exercise's name, used by the right arrow and the natural finish.
        ejercicioNext = this.getResources().getString(R.string.z88);

        ImageView imageView = findViewById(R.id.image); // ID del ImageView en el layout XML
        TextView textView2 = findViewById(R.id.titulo);
        imageView.setImageResource(R.drawable.clases_01);
        textView2.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into a byte array for the GIF view. A read failure is swallowed
        // and the screen works without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies, which the anonymous info listener below captures.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView2 = findViewById(R.id.ejer7);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening details pauses the countdown. Returning shows the GIF again through
                // onStart, but the timer stays stopped until continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40 seconds, which becomes 40000 ms below.
        duration = Integer.parseInt("40");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog pauses the exercise like the pause button.
                isPaused = true;
                new DialogInfoClasesM6NoEquip(MainActivity7.this);
            }
        });

        // The banner view is looked up before setUpBottomBanner, because that method uses it
        // directly.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless something paused the exercise, so at most one timer
                // is created per pause.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts the new timer from the last value an active tick saved.
                long countDownTime = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer is cancelled here too, in case it has not yet reached a
                    // tick that sees the flag.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countDownTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millisUntilFinished / 400. For example, 12000 ms left gives progress
                            // 30 and the label 12.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish after a pause or cancel is dropped, so only an undisturbed
                        // countdown advances.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);}
            }});


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause is seen by the running timer on its next tick, which then cancels
                // itself, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);}
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer neither ticks nor fires
                // onFinish afterwards.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.pausa);
                    String texto_so = ejercicioName;
                    // Spoken text is the pause phrase followed directly by the current exercise
                    // name.
                    String toSpeak = texto + texto_so;
                    ttsManager.initQueue(toSpeak);}
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                // No animation for the switch to the pause screen.
                overridePendingTransition(0, 0);
                // Finishing keeps this exercise out of the back stack behind the pause screen.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = getResources().getString(R.string.pausa);
                    String texto_so = ejercicioNext;
                    // The right arrow announces the next exercise, the same text as a natural
                    // finish.
                    String toSpeak = texto + texto_so;
                    ttsManager.initQueue(toSpeak);}
                // Same target as onCountdownFinish, so skipping forward and finishing end in the
                // same place.
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the exercise before opening the system share chooser with plain
                // text.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.app");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the fill drains toward the opposite end as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // TTS is set up before the countdown starts, because onCountdownFinish speaks through it.
        ttsManager = new com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms, and the first tick near that value shows progress 100.
        long countDownTime = duration * 1000;
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
        // The GIF restarts whenever the screen becomes visible. The paused state is left as it is.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    private void onCountdownFinish() {
        // The last tick may have left the bar above 0, so it is reset before moving on.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" is stored as false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz", true)){
            String texto = getResources().getString(R.string.pausa);
            String texto_so = ejercicioNext;
            String toSpeak = texto + texto_so;
            ttsManager.initQueue(toSpeak);}
        // A natural finish always leads to Pause_8.
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private class DialogCerrarRutina {

        /**
         * Builds and shows a close-routine dialog over this activity. Its buttons change the outer
         * activity's flags and lifecycle.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap just dismisses, leaving isPaused set and the countdown
            // stopped.
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View state) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View state) {
                    // isCanceled keeps a pending onFinish from opening Pause_8. The activity is
                    // finished and the routine's start screen is launched from the same handler.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityMusculo1.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View state) {
                    // Dismissing does not resume. The exercise stays paused until the main
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }}

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the exercise and asks through the close dialog.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Sent with every banner request as a test device id.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
            // Each load uses a request that registers the device from DEVICE_ID as a test device.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            // The listener is attached after loadAd, and both callbacks are empty.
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
        // The banner follows the activity's pause and resume, guarded for a missing view.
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
        // Destroying the screen cancels the countdown and then releases the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
