/*
 * Runs one timed exercise of a workout. It shows the exercise name and an animated GIF from
 * assets, counts down 35 seconds on a text and a progress bar, and at zero moves on to the
 * Pause_15 screen. A CountDownTimer ticks every 100 ms. Every handler that covers the exercise
 * (info, pause, share, close, back) sets the shared isPaused flag, and the timer cancels itself on
 * its next tick. The continue button builds a fresh timer from timeRemaining. Leaving by an arrow
 * or the exit dialog also sets isCanceled, so a late tick or finish cannot open another screen.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_9;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_9.pause.Pause_15;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate. Every voice cue, whether resume, pause, skip or finish,
     * queues its text through this one instance.
     */
    private TTSManager ttsManager = null;
    /**
     * Stop flag shared by every timer callback. Any handler that covers or leaves the exercise
     * sets it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving this screen through either arrow or the exit dialog, so a cancelled
     * timer never reaches onCountdownFinish. The continue button resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. Continue starts its new timer from this
     * value, so a pause at 20000 ms resumes as a 20-second countdown.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    /**
     * ejercicioNext is the name spoken when the countdown ends or when the right arrow skips
     * ahead.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    // sound settings
    private SharedPreferences sharedPref;

    /**
     * Exercise length in whole seconds, set once in onCreate. Both timers divide by duration × 10
     * to scale the progress bar.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown. Nothing here
                // resumes it, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno9(MainActivity9.this);
            }
        });

        // The name and the description both come from trx_07, and the GIF is the asset with the
        // same base name. The video string is only passed on to DetailActivityClases as an extra.
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";
        ejercicioNext = getResources().getString(R.string.trx_08);

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Titulo
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The asset is read fully into memory before GifImageView receives it. If it cannot be
            // opened, the exception is swallowed, the view stays empty and the countdown still
            // runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies that the info click listener below puts into the DetailActivityClases
        // intent.
        final String titu = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer9);
        ejer8.setImageResource(R.drawable.ic_tool_8);

        // info DetailActivity
        LinearLayout i = (LinearLayout) findViewById(R.id.info);
        i.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is paused before leaving. When the user comes back, onStart restarts
                // the GIF but isPaused stays true, so the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // get sound settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del ejercicio
        duration = Integer.parseInt("35");

        // AdMob
        setUpBottomBanner();

        // continuar
        ImageView cont = (ImageView) findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after a pause. While the countdown runs it is ignored, so a
                // second tap cannot start a second timer.
                if (!isPaused) return;
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer may not have ticked since the pause. Because isPaused was just
                // cleared, it would carry on counting if it were not cancelled here.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved timeRemaining with the same 100 ms step. Inside it,
                // duration is the seconds field, because the millisecond local is declared further
                // down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // The flags are checked on ticks and at the start of onFinish, so a pause
                        // takes effect within about 100 ms. Every running timer reads the same
                        // flags, so setting isPaused stops all of them.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps the remaining time onto a 0 to 100 scale. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {
                                         // Only the flag is set here. The timer notices it on its
                                         // next tick, and timeRemaining keeps the value of the
                                         // last tick that ran.
                                         gifImageView.stopAnimation();

                                         // voz
                                         if (sharedPref.getBoolean("voz", true)) {
                                             String pause = getResources().getString(R.string.sn_pause);
                                             ttsManager.initQueue(pause);
                                         }
                                         isPaused = true;

                                     }
                                 }
        );

        // flecha izq. ergeb.
        ImageView lefr = (ImageView) findViewById(R.id.left);
        lefr.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        isPaused = true;
                                        isCanceled = true;

                                        // voz
                                        if (sharedPref.getBoolean("voz", true)) {
                                            // The spoken text is the pausa string followed
                                            // directly by the exercise name, with nothing in
                                            // between.
                                            String pausa = getResources().getString(R.string.pausa);
                                            String name = ejercicioName;
                                            ttsManager.initQueue(pausa + name);
                                        }
                                        // The left arrow goes to the previous pause screen
                                        // (Pause_9) and announces this exercise's name. isCanceled
                                        // is set first so the running timer cancels on its next
                                        // tick and does not also call onCountdownFinish.
                                        Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                                        startActivity(intent); // start your next activity
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }
        );

        // flecha dere. saltar
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {

                                         isPaused = true;
                                         isCanceled = true;

                                         // voz
                                         if (sharedPref.getBoolean("voz", true)) {
                                             // Gives the same announcement as onCountdownFinish,
                                             // without the whistle and without resetting the
                                             // progress bar.
                                             String pausa = getResources().getString(R.string.pausa);
                                             String next = ejercicioNext;
                                             ttsManager.initQueue(pausa + next);
                                         }
                                         // The right arrow skips ahead the same way a finished
                                         // countdown does: it opens Pause_15 and announces the next
                                         // exercise.
                                         Intent intent = new Intent(MainActivity9.this, Pause_15.class);
                                         startActivity(intent); // start your next activity
                                         // overridePendingTransition(0, 0) right after
                                         // startActivity removes the switch animation, so the next
                                         // screen appears in place.
                                         overridePendingTransition(0, 0);
                                         finish();
                                     }
                                 }
        );

        // Cerrar
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and the timer is paused right
                // after. Staying in through the dialog's close or continue buttons leaves the
                // countdown paused.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // compartir
        ImageView shar = (ImageView) findViewById(R.id.buttonShare);
        shar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed text through the system chooser. The exercise is still paused
                // when the user comes back.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn from the opposite side as it drains from 100 to
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after every listener is attached but still inside onCreate, so it exists before
        // any click can reach those listeners.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This local shadows the duration field and holds milliseconds, for example 35 × 1000 =
        // 35000. Anything inside the timer that needs seconds must qualify the field with
        // MainActivity9.this.
        int duration = this.duration * 1000;

        // First countdown: 35000 ms in 100 ms steps, with the same tick and finish logic as the
        // resumed timer.
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText("" + millisUntilFinished / 1000);
                    // Qualified to reach the seconds field. The shadowing local would give a
                    // divisor of 35000 × 10, and the bar would stay near 0.
                    int progress = (int) (millisUntilFinished / (MainActivity9.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A finish that arrives after a pause or an exit is ignored, so only an
                // uninterrupted countdown moves on.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again. It leaves isPaused alone,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Cerrar con boton Back de Android
    @Override
    public void onBackPressed() {
        // Back never calls super, so the screen stays and the exit dialog opens with the countdown
        // paused.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a countdown reaches zero. It plays the whistle and the voice cue if their
     * preferences are on, and both default to on when unset. It then opens Pause_15 with no
     * animation and finishes this activity, so Back does not return to this exercise.
     */
    private void onCountdownFinish() {
        // The last tick may have left a value above zero, so the bar is cleared before moving on.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // This is the app's own SoundPool class, not the Android media one. The pito
            // preference defaults to true.
            com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool.playWhistle(getApplicationContext());
        }
        // voz
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent intent = new Intent(MainActivity9.this, Pause_15.class);
        startActivity(intent); // start your next activity
        overridePendingTransition(0, 0);
        finish();
    }

    // Boton Cerrar Rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside dismisses it like the close icon, leaving the
            // exercise paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. No flag is cleared, so the user resumes with the
                    // screen's continue button.
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the run as cancelled so a timer callback cannot start Pause_15 while
                    // the task is being cleared. finishAffinity closes this activity and the ones
                    // below it in the task before the workout overview opens.
                    isCanceled = true;
                    dialog.dismiss();
                    MainActivity9.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The countdown resumes only through the screen's
                    // continue button, because isPaused is still true.
                    dialog.dismiss();

                }
            });
            dialog.show();

        }
    }

    // AdMob
    private AdView mBottomBanner;


    /**
     * Loads a banner request that registers DEVICE_ID as a test device. Both listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle by forwarding resume and pause to it. The view
        // is assigned in onCreate through setUpBottomBanner.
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
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer assigned last, so no tick or finish runs against views that are being
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }
    }

}
