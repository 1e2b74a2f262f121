/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, a GIF loaded
 * from assets, a seconds label and a progress bar, and counts down 50 seconds in 100 ms ticks. The
 * two flags isPaused and isCanceled are shared by the button handlers and the timer callbacks: a
 * running timer checks them on each tick and cancels itself, and its onFinish does nothing while
 * either is set. Resuming builds a fresh timer from timeRemaining, which the last tick stored.
 * When the countdown ends, or the forward button is pressed, the screen announces the next
 * exercise and replaces itself with Pause_3; the back button goes to Pause_2, and closing asks for
 * confirmation through DialogCerrarRutina.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.workouts;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.Clase24Activity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.DialogInfoClases24;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause.Pause_2;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases24.pause.Pause_3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity2 extends AppCompatActivity {


    /**
     * Test-device identifier passed to the ad request builder in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Null until near the end of onCreate. The click handlers that speak through it can only run
     * after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds, also used as the base of the progress divisor duration * 10, so
     * it must stay nonzero or the tick's division throws.
     */
    private int duration;


    /**
     * Set by the pause, info, share, close and navigation handlers and cleared only by continuar.
     * While it is true, a tick cancels the timer and onFinish returns without acting.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (back, forward, or the dialog's exit) and cleared again only by
     * continuar.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left as of the last tick that updated the display, and the length of the timer
     * that continuar creates. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * ejercicioDesc reads the same string resource as ejercicioName. ejercicioNext is only used in
     * the spoken announcements for the forward button and the countdown end.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The DialogInfoClases24 instance is not kept. The dialog is built and shown when
                // it is constructed.
                DialogInfoClases24 dialogInfo = new DialogInfoClases24(MainActivity2.this);
            }
        });

        ejercicioName = getResources().getString(R.string.trx_09);
        ejercicioDesc = getResources().getString(R.string.trx_09);
        ejercicioGif = "trx_09.gif";
        ejercicioVideo = "YzOvnvRDBLQ";
        ejercicioNext = getResources().getString(R.string.trx_03);

        ImageView ImageEjercicio = findViewById(R.id.image);
        ImageEjercicio.setImageResource(R.drawable.clases_b_11);


        TextView TituloEjercicio = findViewById(R.id.titulo);
        TituloEjercicio.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes. If opening or
        // reading fails, the empty catch leaves the view without an animation and the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // The detail listener below reads these copies, taken at this point, rather than the
        // fields.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        // Only the ejer2 indicator is changed here; MainActivity3 sets ejer3 the same way, so each
        // step screen marks its own position.
        ImageView ImageEjercicio2 = findViewById(R.id.ejer2);
        ImageEjercicio2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused before the detail screen opens, so it stops on its next tick
                // instead of running out behind that screen. The four extras are keyed "titulo",
                // "desc", "gif" and "video".
                Intent intent = new Intent(MainActivity2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a fixed string, so duration is 50 on every run.
        duration = Integer.parseInt("50");


        mBottomBanner = findViewById(R.id.av_bottom_banner);


        // mBottomBanner is assigned just above, because setUpBottomBanner uses it without a null
        // check.
        setUpBottomBanner();

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presses while the countdown is running are ignored, so continuar never starts a
                // second timer beside a live one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared, or the new timer would cancel itself on its first tick.
                isCanceled = false;

                // Resuming does not restart the old timer. It creates a new CountDownTimer from
                // the last saved tick, and the old one is cancelled below.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long l) {
                        // The pause handlers only set flags. The timer stops itself here within
                        // one tick interval, and timeRemaining keeps the value from the last tick
                        // before the pause.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Maps the remaining milliseconds to a percentage. With duration 50
                            // and l 37500, that is 37500 / 500 = 75. It stays within 0..100 only
                            // while l is at most duration * 1000.
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();

                // Speech runs when the "voz" preference is true or has never been stored, since
                // the default is true.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsUpNext =
                            MainActivity2.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(ttsUpNext);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not cancel the timer; setting isPaused below makes the next
                // tick cancel it. It does not check whether the timer is already paused, so
                // repeated presses repeat the announcement.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsUpNext =
                            MainActivity2.this.getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(ttsUpNext);
                }
                isPaused = true;

            }
        });

        ImageView retroceder = findViewById(R.id.left);

        retroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Both flags are set before leaving, so the still-running timer cancels itself and
                // its onFinish cannot open Pause_3 after this screen has gone to Pause_2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The "pausa" string and the current exercise name are joined directly, with
                    // no separator added here.
                    String ttsUpNext =
                            getResources().getString(R.string.pausa) + ejercicioName;

                    ttsManager.initQueue(ttsUpNext);
                }

                // Starting Pause_2 and then calling finish() replaces this screen rather than
                // stacking on it, and overridePendingTransition(0, 0) turns off the switch
                // animation.
                Intent intent = new Intent(MainActivity2.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }

        });

        ImageView siguiente = findViewById(R.id.right);

        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set for the same reason as the back button: the pending timer
                // must not fire onCountdownFinish once Pause_3 has been opened here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsUpNext =
                            getResources().getString(R.string.pausa) + ejercicioNext;

                    ttsManager.initQueue(ttsUpNext);
                }

                Intent intent = new Intent(MainActivity2.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused local is enough to
                // display it. The timer stays paused even after the dialog's continue button
                // dismisses it; only this screen's continuar restarts it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The timer is paused first. A plain-text message goes out through the system
                // chooser, and the timer stays paused when the user returns.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // TTS is set up after the handlers are attached, which is fine because no click can be
        // delivered before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration is in seconds, so 50 gives 50000 ms with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        // The first timer starts inside onCreate, so the countdown begins before onStart and
        // onResume have run.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds, so 49999 ms shows as 49.
                    textView.setText(String.valueOf(l / 1000));
                    // Same mapping as in the resume timer. For example, l 50000 gives 100 and l
                    // 12500 gives 25. The bar is rotated, so it drains from the opposite side.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that reaches zero after a pause or a navigation press ends here without
                // opening Pause_3.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF whenever the activity becomes visible again. It does not check
        // isPaused, so the animation can run while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The animation stops while the activity is not visible. The countdown is not affected by
        // onStop.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // A back press does not leave the screen. Like the close button, it shows the confirmation
        // dialog and pauses the timer.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the countdown reaches zero. It clears the bar, optionally whistles and announces
     * the next exercise, then replaces this screen with Pause_3 without a transition animation.
     */
    private void onCountdownFinish() {
        // The last tick before the end can leave the bar above zero, so it is emptied explicitly
        // here.
        progressBar.setProgress(0);

        // The whistle uses the "pito" preference, which also defaults to true when it is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String ttsUpNext =
                    getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(ttsUpNext);
        }

        Intent intent = new Intent(this, Pause_3.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, loads it into the bottom banner
     * and attaches a listener whose two callbacks do nothing.
     */
    private void setUpBottomBanner() {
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
        // The banner is paused and resumed together with the activity and destroyed in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the current timer is cancelled here. Earlier ones were already cancelled by
        // continuar before it replaced them.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Confirmation dialog for leaving the routine. It is built and shown entirely in its
     * constructor, and it is an inner class so its exit button can set the activity's isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can dismiss it. Like the close icon and the continue
            // button, that leaves the timer paused.
            dialog.setCancelable(true);
            // The transparent window background lets only the layout's own shapes show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The timer and the GIF stay stopped until
                    // continuar is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity() clears this task's activities before Clase24Activity is
                    // started as the only remaining screen. isCanceled is set first so the running
                    // timer stops instead of finishing.
                    dialog.dismiss();
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase24Activity.class));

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
