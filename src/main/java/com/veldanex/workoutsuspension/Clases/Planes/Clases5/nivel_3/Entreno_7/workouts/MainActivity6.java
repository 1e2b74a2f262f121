/*
 * Runs one timed exercise screen of 45 seconds in a workout sequence: it shows the exercise title
 * and an animated GIF read from assets, counts down with a progress bar and a seconds label, and
 * then opens the next pause screen. A boolean pair, isPaused and isCanceled, is shared by all the
 * click handlers and both timer instances. Setting isPaused makes the running timer cancel itself
 * at its next tick while timeRemaining keeps the last value, and the continue button rebuilds a
 * timer from that value. Optional voice prompts and a whistle depend on the "voz" and "pito"
 * default preferences, and a bottom banner ad follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.workouts;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_3.Entreno_7.pause.Pause_7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path out of the screen sets isCanceled or isPaused first, so the pending timer's
 * onFinish returns early and cannot open Pause_7 a second time.
 */
public class MainActivity6 extends AppCompatActivity {

    /**
     * Only ejer11 to ejer15 are looked up here, and they are hidden so this workout shows fewer
     * exercise slots in the shared layout.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Exercise length in seconds; the tick handlers also use it to scale remaining milliseconds
     * into progress.
     */
    private int duration;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);

        ImageView iconClases = findViewById(R.id.buttonInfoClases);
        iconClases .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the screen: the timer cancels itself at its next
                // tick, and only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno7 dialog = new DialogInfoClases5Nivel3Entreno7(MainActivity6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        // Asset file name, read below and also passed to the detail screen, so it must match a
        // file in the assets folder.
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);

        //DESACTIVAR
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

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen runs with an
        // empty GIF view while the timer still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException exception) {
        }

        // Final copies let the anonymous click listener below capture the current values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView myToolImg = findViewById(R.id.ejer6);
        myToolImg.setImageResource(R.drawable.ic_tool_8);

        LinearLayout informacion = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown the same way as the info icon, so the
        // user must press continue on return.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 45 seconds, which becomes 45000 ms for the first timer.
        this.duration = Integer.parseInt("45");

        //BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ImageView iconContinuar = findViewById(R.id.continuar);
        iconContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless the screen is paused, so repeated taps cannot start several
                // timers.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced so two timers never write the
                // label and bar at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, so pausing at 20340 ms resumes with 20 shown
                // and the bar at about 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Both flags are checked on every tick because pause and exit only set
                        // flags; the timer stops itself here rather than being stopped by those
                        // handlers.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450, so 45000 ms gives 100, 22500 ms
                            // gives 50 and 0 gives 0.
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

                // The preference defaults to true, so voice prompts play until the user turns them
                // off.
                Boolean VozBol = sharedPref.getBoolean("voz", true);
                if (VozBol) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this handler runs only after a
                    // tap, by which point it is set.
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ImageView iconPausa = findViewById(R.id.pausa);
        iconPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only the flag; the running timer sees it at its next tick, at most
                // 100 ms later, and cancels itself.
                gifImageView.stopAnimation();
                Boolean VozBol = sharedPref.getBoolean("voz", true);
                if (VozBol) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set with isPaused so the old timer's onFinish cannot open Pause_7
                // once this handler has moved to Pause_6.
                isPaused = true;
                isCanceled = true;
                Boolean VozBol = sharedPref.getBoolean("voz", true);
                if (VozBol) {
                    String pausa = getResources().getString(R.string.pausa);
                    // Going back announces this exercise's own name, while skipping forward
                    // announces the next one.
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(pausa + siguiente);
                }

                Intent intent = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intent);
                // Passing 0 for both animations makes the swap to the pause screen instant, and
                // finish() removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward leads to the same Pause_7 screen that the timer opens when it
                // ends naturally.
                isPaused = true;
                isCanceled = true;
                Boolean VozBol = sharedPref.getBoolean("voz", true);
                if (VozBol) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + siguiente);
                }
                Intent intent = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView iconClose = findViewById(R.id.buttonClose);
        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused reference is enough;
                // the screen stays paused even if the user dismisses it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView iconShare = findViewById(R.id.buttonShare);
        iconShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other overlays before it hands off to the
                // system share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        this.progressBar = findViewById(R.id.progressBar);
        // Turning the bar half a turn draws it mirrored, so it drains from the opposite side as
        // progress falls from 100.
        this.progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);
        this.ttsManager = new TTSManager();
        this.ttsManager.init(this);

        // For 45 seconds this gives 45000 ms, with a tick every 100 ms.
        long timeInMilliseconds = (long) (this.duration * 1000);

        // Iniciar el temporizador al crear la actividad
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 44950 ms shows 44.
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
                // This returns early when the user paused or left during the last interval, so a
                // cancelled run does not open the next screen.
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; the timer still waits for the continue button if isPaused
        // was set.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the screen and asks for confirmation through the
        // same dialog as the close icon.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs only when a timer ends with neither flag set, and it is the normal route to the next
     * pause screen.
     */
    private void onCountdownFinish() {

        // The last tick may fire above zero, so the bar is cleared here.
        progressBar.setProgress(0);
        // The whistle preference defaults to true, like the voice preference.
        Boolean Pito = sharedPref.getBoolean("pito", true);
        if (Pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        Boolean VozBol = sharedPref.getBoolean("voz", true);
        if (VozBol) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        // The voice prompt is queued before the switch, so it is spoken while Pause_7 is opening.
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Confirmation dialog for leaving the workout; building an instance is enough to show it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape be what shows on
            // screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button cancelar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled stops the countdown at its next tick and keeps onFinish
                    // from opening Pause_7 while the app returns to the workout overview.
                    isCanceled  = true;
                    dialog.dismiss();
                    // finishAffinity closes this activity and the ones below it in the task that
                    // share its affinity, and the plan overview is then started as a fresh entry.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel3Entreno7.class));
                }
            });

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for the ads library.
        AdRequest bottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerAdRequest);

        // Both callbacks are empty, so ad load and close events do not change the screen.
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

        // Resume the AdView.
        if (mBottomBanner != null) {
            // The AdView is paused and resumed with the activity, as the ads library requires.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled here so no tick updates the views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Destroying the AdView releases the banner's resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
