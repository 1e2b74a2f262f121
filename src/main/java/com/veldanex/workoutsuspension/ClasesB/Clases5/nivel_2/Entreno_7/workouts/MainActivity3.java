/*
 * Runs one timed exercise in a workout sequence. It shows the exercise title and a looping GIF
 * from assets, counts down 40 seconds with a text readout and a progress bar, and then opens the
 * Pause_4 screen. Pause, info, detail, share, close and the back key all set isPaused, and the
 * running timer stops itself on its next tick while timeRemaining keeps the last milliseconds
 * seen. Continue builds a new timer from that saved value. The previous and next buttons jump at
 * once to Pause_3 or Pause_4 and set isCanceled, so no countdown can fire the transition
 * afterwards. Spoken cues and the end whistle follow the "voz" and "pito" preferences, both on by
 * default.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.Clase5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.DialogInfoClases5Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_2.Entreno_7.pause.Pause_4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that halts the countdown and cleared only by Continue. Closing a dialog
     * or returning from the detail screen therefore leaves the timer stopped until Continue is
     * tapped.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving for another screen or quitting the routine. Together with isPaused it stops
     * ticks and keeps onFinish from calling onCountdownFinish.
     */
    private boolean isCanceled = false;
    /**
     * Full set length in seconds. It sizes the first timer and also scales the progress percentage
     * for every later timer.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran, written only in onTick. Continue restarts
     * from this value, and it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno7(MainActivity3.this);
            }
        });

        // Exercise data for this screen. The GIF value is an asset file name, the video value is
        // only forwarded to the detail screen, and ejercicioNext is only spoken when moving on.
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_03);

        // Hides the layout's extra exercise icons ejer11 through ejer15. The ejer8 to ejer10
        // fields are never looked up here.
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

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array and handed to the view. If the asset
        // cannot be opened, the exception is dropped and the screen runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies captured by the detail listener below, holding the values set above.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // The layout's ejer3 icon is given the tool image for this exercise.
        ImageView tool = findViewById(R.id.ejer3);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        // Tapping the info strip halts the set and opens the detail screen. Coming back does not
        // resume the timer; the user must tap Continue.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent describir = new Intent(MainActivity3.this, DetailActivityClases.class);
                describir.putExtra("titulo", title);
                describir.putExtra("desc", description);
                describir.putExtra("gif", gifName);
                describir.putExtra("video", videoId);
                startActivity(describir);
            }
        });

        // Preferences are read at the moment of each cue, so a setting changed elsewhere applies
        // to the next spoken line or whistle.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String countdownTime = "40";
        // Fixed at 40 seconds. The first timer then runs 40 000 ms, and progress is millis / 400,
        // so 20 000 ms left shows 50.
        duration = Integer.parseInt(countdownTime);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingMillis = timeRemaining;

                // The old timer is cancelled before the replacement is made. If Continue is tapped
                // before that timer's next tick, the tick would see isPaused cleared and keep
                // counting alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but counting from the saved time. For
                // example, paused at 23 400 ms left, it restarts at 23 400 and the bar resumes at
                // 23 400 / 400 = 58.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    @Override
                    public void onTick(long millisFinished) {
                        // Pausing or leaving only sets flags, and the next tick cancels the timer.
                        // Because a cancelled timer never reaches onFinish, a paused set does not
                        // move on to the next screen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            String timeRemaining = String.valueOf(millisFinished / 1000);
                            textView.setText(timeRemaining);
                            // duration * 10L is the number of milliseconds per percent, 400 for 40
                            // s. The bar therefore shows the share of the full set still to go,
                            // even after a resume from a shorter time.
                            int progress = (int) (millisFinished / (duration * 10L));
                            progressBar.setProgress(progress);

                            // Almacena el tiempo restante
                            MainActivity3.this.timeRemaining = millisFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Skips the move to the next screen when the set was paused or left before
                        // the count reached zero.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken after the new timer has already started.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause cue is queued before the flag is set. The saved time is
                // whatever the last completed tick stored, at most 100 ms stale.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to Pause_3 and, with voice on, says the pause phrase followed by this
                // exercise's own name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(pause + name);
                }
                Intent pausa1 = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(pausa1);
                // Zero animation ids make the swap instant. finish removes this screen, so it is
                // not left under the pause screen.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead leads to Pause_4, the same screen the finished countdown opens,
                // and names the next exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pause + next);
                }
                Intent pausa = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(pausa);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and the set is then halted. Closing the dialog or
                // choosing continue in it only dismisses it, so the timer stays paused until
                // Continue is tapped.
                new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing halts the set like the other interruptions, then opens the system
                // chooser with a plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar's fill is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is created after the buttons are wired. Its listeners use it only when
        // tapped, and by then it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First timer, started at once with the full duration converted to milliseconds and a 100
        // ms tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    String timeRemaining = String.valueOf(millisFinished / 1000);
                    textView.setText(timeRemaining);
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    int progress = (int) (millisFinished / (duration * 10L));
                    progressBar.setProgress(progress);

                    // Almacena el tiempo restante
                    MainActivity3.this.timeRemaining = millisFinished;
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
        // Runs on every return to the foreground, so the GIF animates again even when the timer is
        // still paused.
        super.onStart();
        // Inicia el GIF al llamar al método onStart
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Detiene el GIF al llamar al método onStop
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It offers the close dialog and halts the set.
        new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer gets all the way to zero. It whistles and speaks the next exercise if
     * those settings are on, then moves to the Pause_4 screen and closes this one.
     */
    private void onCountdownFinish() {
        // Clears the bar because the last tick can leave it above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String d = ejercicioNext;
            ttsManager.initQueue(next + d);
        }

        Intent tercero = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(tercero);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID as a test device, and the listener's callbacks do
        // nothing.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed together with the activity.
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
        // Cancelling here stops ticks from writing to views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Close-routine dialog that is built and shown by its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back only dismisses it and leaves the set
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled blocks any pending finish. finishAffinity then closes this task's
                    // stacked activities, and the Clase5Nivel2Entreno7 screen is started fresh.
                    isCanceled = true;
                    dialog.dismiss();
                    finishAffinity();
                    Context context = getApplicationContext();
                    startActivity(new Intent(context, Clase5Nivel2Entreno7.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
