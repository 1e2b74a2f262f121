/*
 * Runs a 40-second rest countdown before exercise z08 in the class 6 routine, showing that
 * exercise's name and looping GIF, then opening MainActivity3 when time runs out. The click
 * handlers and two chained timers share three fields: isPaused, isCanceled and timeRemaining.
 * Pause, info, share, close and back all set isPaused, and the next timer tick then cancels the
 * countdown. Continue starts a fresh timer from the saved timeRemaining. The arrow buttons set
 * both flags and jump straight to the neighbouring workout screen. A bottom banner ad follows the
 * activity's resume, pause and destroy callbacks.
 */
package com.veldanex.workoutsuspension.Clases.Clases6.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases6.Clase6Activity;
import com.veldanex.workoutsuspension.Clases.Clases6.DialogInfoClases6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases6.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Clases6.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Registered with each AdRequest as a test device, so that device is served test ads instead
     * of live ones.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the upcoming
     * exercise. ejercicio0Name is the earlier exercise and is spoken only when going back with the
     * left arrow.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;

    /**
     * isPaused halts the countdown but allows a resume through continuar. isCanceled marks the
     * screen as being left, so no timer callback may act afterwards.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Holds the milliseconds left at the last tick that counted. It stays 0 until the first such
     * tick, so a resume before then starts a zero-length timer.
     */
    private long timeRemaining = 00;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Bloquear que rote la pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //region EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.z03);

        // Title, description, GIF asset and video are captured below into finals for the detail
        // screen; the name is also spoken when the next exercise starts.
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        //endregion

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // The shared layout has exercise markers up to ejer15; this screen hides markers 11 to 15.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView mTitleTextView = (TextView) findViewById(R.id.titulo);
        mTitleTextView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF comes from assets as raw bytes; if the asset can't be opened, the exception is
        // swallowed and the view stays empty.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Marker 3 gets the exercise icon tinted red with SRC_IN, which recolours the whole icon
        // shape.
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img_clase = (ImageView) findViewById(R.id.image);
        img_clase.setImageResource(R.drawable.clases_06);

        //region Detail Clase
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses first, so the countdown does not run out and move on
        // while the user reads.
        LinearLayout btnEjer1 = findViewById(R.id.info);
        btnEjer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //endregion

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) switches are read from the default preferences;
        // both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager must be initialised here, before any click or timer callback queues
        // speech.
        ttsManager.init(this);

        // 40 s times 1000 gives the 40000 ms the first timer counts down from.
        final long timeCountInMilliSeconds = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is only created and never kept; opening it pauses the
                // countdown like the other overlays.
                DialogInfoClases6NoEquip builder = new DialogInfoClases6NoEquip(Pause_3.this);

            }
        });

        // Ticks every 100 ms. A later resume replaces this instance with a new timer, since a
        // cancelled one is not restarted.
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            public void onTick(long miliisUntilFinished) {
                // Pausing has no direct hook into the timer; the next tick sees the flag and
                // cancels it, so the display freezes at the last counted value.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(miliisUntilFinished / 1000));

                    // duration * 10 is 400, so 40000 ms maps to 100 and 20000 ms to 50. With the
                    // bar's maximum at 100, it empties in step with the clock.
                    int progress = (int) (miliisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every counted tick so continuar can rebuild the timer from this
                    // point.
                    timeRemaining = miliisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Guard for a finish that arrives after pause or exit: it must not sound, speak or
                // navigate.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))
                    ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes activities below this one in the task that share its
                // affinity, so back from MainActivity3 won't return to this pause.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's own buttons never clear isPaused, so after closing or continuing
                // from it the countdown stays stopped until continuar is tapped.
                new DialogCerrarRutina(Pause_3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                // Sharing counts as a pause too, so the countdown doesn't expire while the chooser
                // is open.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when paused. Continue also clears isCanceled, so it must not be
                // reachable after leaving.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String pauseFinished = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pauseFinished);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Copied into a local before the new timer starts, because the new timer's ticks
                // overwrite the field.
                long timeRemaining = Pause_3.this.timeRemaining;

                // The old timer has usually cancelled itself on its last paused tick already;
                // cancelling here is harmless.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long miliisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(miliisUntilFinished / 1000));

                            // Uses the full 40 s duration, not the remaining time, so the bar
                            // resumes at the level it had when paused.
                            int progress = (int) (miliisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            Pause_3.this.timeRemaining = miliisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Same exit path as the first timer's finish. Both must stay identical or
                        // resuming would change where the routine goes.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true))
                            ttsManager.initQueue(ejercicioName);
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausar
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing says "pause" aloud; the timer stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String repeatSound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(repeatSound);
                }
            }
        });

        ImageView btnleft = (ImageView) findViewById(R.id.left);
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that neither a pending tick nor a finish of the running
                // timer can navigate after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, matching MainActivity2 as its
                    // destination.
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnright = (ImageView) findViewById(R.id.right);
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike a natural finish, this uses finish() alone, so activities lower in the
                // task stay.
                finish();
            }
        });

    }

    protected void onStart() {
        super.onStart();

        // Restarts the GIF after returning from detail or share. The countdown stays paused until
        // continuar, since isPaused is left as it is.
        gifImageView.startAnimation();

    }

    protected void onStop() {
        super.onStop();

        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it shows the exit dialog and pauses, matching the close button.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the dialog in its constructor, so callers only write new
     * DialogCerrarRutina(context). Being an inner class, it can reach the activity's flags and
     * finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, with the same result
            // as its close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled is set before leaving, so a late timer callback can't also open
                    // MainActivity3 on top of Clase6Activity.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Activity.class));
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

    //region AdMob
    private void setUpBottomBanner() {
        // The request is built once in onCreate; the listener's callbacks are empty, so load
        // results don't affect the screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
    //endregion

    //region Ciclo De Vida
    @Override
    public void onResume() {
        super.onResume();
        // Null check covers lifecycle calls that may come before onCreate has assigned the banner.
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
        // Only the latest timer is held in the field. Cancelling it on destroy stops a
        // still-running countdown from opening MainActivity3 after this activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //endregion
}
