/*
 * Runs a fixed 35-second rest countdown before an exercise. The screen shows the upcoming
 * exercise's title and looping GIF, a rotated progress bar and the seconds left. One timer drives
 * the countdown. Pause, close, share, info and back all stop the GIF and set isPaused. The next
 * tick then cancels the timer, and timeRemaining keeps the last value, which the continue control
 * uses to build a fresh timer. If the time runs out with no pause or cancel, it plays a whistle
 * and speaks the exercise name when the "pito" and "voz" preferences allow (both default to true),
 * then opens MainActivity2 and finishes the task's activities below it.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.DialogInfoClases2Nivel3;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.ClasesB.Clases2.nivel_3.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Marked as a test device on the banner's ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the rest. The running timer checks it on each
     * tick and cancels itself. Only the continue control clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the close dialog's exit. Any timer callback that
     * still arrives then does not navigate or play sounds.
     */
    private boolean isCanceled = false;
    /**
     * Millis left as of the last tick that ran unpaused. Continue resumes from this value. It
     * stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;

    String ejercicioName;
    /**
     * Name spoken when the left control returns to MainActivity1.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // VERTICAL ORIENTATION
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // DIALOG INFO CLASES
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the countdown while the info
                // dialog is open. Closing the dialog does not resume it; only the continue control
                // does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases2Nivel3(Pause_2.this);
            }
        });

        // STRINGS
        ejercicio0Name = getResources().getString(R.string.trx_11);
        // The title, the spoken name and the description sent to the detail screen all come from
        // the same string resource.
        ejercicioName = getResources().getString(R.string.trx_15);
        ejercicioDesc = getResources().getString(R.string.trx_15);
        // Asset file name, read into the GIF view below and also passed as the "gif" extra.
        ejercicioGif = "trx_15.gif";
        ejercicioVideo = "1vX7DHlMyOo";

        // TITULO + STRING
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF IMAGEVIEW
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        final byte[] bytes;
        try {
            // Reads the whole asset into memory for the GIF view. If the asset can't be opened,
            // the exception is swallowed and the view is left without an image.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // ICONO
        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // DETAILACTIVITY
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout lnLayout = (LinearLayout) findViewById(R.id.info);
        lnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ICONOS
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hides the five extra icon slots of activity_clase_ejercicio, the layout MainActivity15
        // also uses.
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        // PREPARATE
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // SETTINGS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 35 seconds. The preferences are read only for the "pito" and
        // "voz" switches.
        duration = Integer.parseInt("35");

        //  COUNTDOWNTIMER + SOUND
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is drawn rotated 180 degrees, so its fill is anchored at the opposite end as
        // progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS helper is set up before the timer starts, so onFinish and the buttons can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms. The int product is widened to long for the timer.
        long duracion = duration*1000;

        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause is applied lazily: the first tick after isPaused or isCanceled is set
                // cancels this timer. timeRemaining therefore holds the value from the tick
                // before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (duration * 10) maps the time left onto 0..100. At the start 35000
                    // / 350 = 100; halfway 17500 / 350 = 50; near the end 900 / 350 = 2.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Ignores a finish that arrives after the user paused or left, so navigation
                // happens only when the rest really completes.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so going
                // back from MainActivity2 does not land on this rest screen.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                Pause_2.this.finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView cerrarTimer = (ImageView) findViewById(R.id.buttonClose);
        cerrarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown is paused here and stays paused
                // if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BOTON SHARE
        ImageView shareTimer = (ImageView) findViewById(R.id.buttonShare);
        shareTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.fitnessapp");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // BOTON CONTINUAR
        ImageView playTimer = (ImageView) findViewById(R.id.continuar);
        playTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, so a running countdown is never replaced by one built
                // from a stale timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String expression = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(expression);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded remaining time. The old one is
                // cancelled first, because no tick may have run since the pause to cancel it.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration rather than remainingTime, so the
                            // bar resumes at the level it had when paused.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        Pause_2.this.overridePendingTransition(0, 0);
                        Pause_2.this.finishAffinity();
                    }
                }.start();
            }
        });

        // BOTON PAUSA
        ImageView pauseTimer = (ImageView) findViewById(R.id.pausa);
        pauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String expression = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(expression);
                }
            }
        });

        // BOTON ANTERIOR
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before navigating, so the old timer cancels on its next tick
                // and its onFinish does nothing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise the left control returns to.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });

        // BOTON SIGUIENTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity2. Unlike
                // onFinish, it calls finish, so only this activity is closed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                Pause_2.this.overridePendingTransition(0, 0);
                Pause_2.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible; onStop halts it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // DIALOG PARA CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent window background. All the
         * work happens in the constructor, so callers don't keep the object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing or continuing only dismisses the dialog. isPaused stays true, so the
            // countdown does not restart until the continue control is pressed.
            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit marks the countdown cancelled so a pending finish cannot navigate,
                    // closes this screen and opens Clase2ActivityNivel_3.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_2.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: like the close button, it opens the close dialog and
        // pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // BANNER
    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID as a test device. Both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner, which is null-checked in case
        // setup did not assign it.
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
        // Cancels the timer so no tick or finish touches views or starts activities after
        // destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
