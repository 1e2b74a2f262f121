/*
 * Shows a 40-second get-ready countdown before the next exercise of this workout, with its
 * animated GIF, name and controls, and then opens MainActivity13. The countdown timer and the
 * buttons share the isPaused and isCanceled flags: the timer reads them on each tick and cancels
 * itself when either is set, while timeRemaining keeps the last ticked value so the continue
 * button can build a fresh timer from there. When the countdown ends, a whistle and the spoken
 * exercise name are played according to the "pito" and "voz" preferences. The next and back
 * buttons jump straight to MainActivity13 or MainActivity12, and a close dialog leads back to
 * Clase6Nivel1Entreno19.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.Clase6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.DialogInfoClases6Nivel1Entreno19;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity12;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity13;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Previous exercise's name, spoken only by the back button before MainActivity12 opens.
     */
    String ejercicio0Name;
    String ejercicioName;
    /**
     * Description, GIF asset file name and video id are set once in onCreate and handed unchanged
     * to DetailActivityClases by the info panel.
     */
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, close, share, pause, next and back controls and by the back key;
     * while true the running timer cancels itself on its next tick, and only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left (next, back, or exit in the close dialog), so a timer
     * finish that still arrives does not open MainActivity13 a second time.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; continue restarts from here, so up to one 100 ms
     * interval before a pause is counted again.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only pauses here; nothing in this listener resumes the countdown, which stays
                // stopped until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(Pause_13.this);
            }
        });

        // Names and description come from string resources; the GIF itself is read from the app's
        // assets below.
        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the IOException is
            // ignored and the view stays without animation while the rest of the screen still
            // works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicioigm = findViewById(R.id.ejer13);
        // SRC_IN keeps the icon's shape but replaces its colors with colorRojo.
        ejercicioigm.setImageResource(R.drawable.ic_ejercicios);
        ejercicioigm.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before the detail screen opens, so the countdown cannot run out and leave
                // this activity while it is hidden.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_13.this, DetailActivityClases.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the lookup above, since setUpBottomBanner uses the field directly.
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches read below; both count as on when
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_13.this);

        // Fixed 40 seconds, giving a 40 000 ms countdown.
        this.duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so as the progress value falls the bar is drawn from the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, as the timer and buttons call initQueue on it.
        ttsManager.init(this);

        // Ticks every 100 ms and starts at once; the continue button later replaces this timer in
        // the same field.
        countDownTimer = new CountDownTimer(this.duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, e.g. 39 950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration*10 = 400, so 40 000 ms gives 100, 20 000 ms gives 50 and
                    // 399 ms gives 0: the percentage of the 40-second span still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled timer stops itself here, up to one interval after the
                    // flag was set, without updating timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish arriving after a pause or after leaving plays nothing and does not
                // start MainActivity13.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                // Opens with no transition animation; finishAffinity then closes this activity
                // together with those below it in the task that share its affinity.
                Intent i0 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i0);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows first; the flag stops the countdown at its next tick, and
                // dismissing the dialog leaves it paused until continue is pressed.
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also only pauses; the chooser sends a fixed link as plain text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // Announces the resume by voice when "voz" is on, then restarts the GIF and clears
                // both flags before the new timer is built, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                isCanceled = false;
                // Resumes from the last ticked value, e.g. paused at 23 400 ms gives a new 23 400
                // ms timer; duration stays 40, so the divisor is still 400 and the bar shows 58.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    // Cancels the previous timer before the field is overwritten, so it is not
                    // left ticking without a reference.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, reading the same shared fields.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i0 = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(i0);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops now; the countdown stops on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken pause cue, only when "voz" is on.
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView ejernext = (ImageView) findViewById(R.id.right);
        ejernext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running countdown cancel itself on its next tick,
                // so its onFinish does not also start MainActivity13 after this manual skip.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise the next screen shows, like a normal finish but
                    // without the whistle.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i0 = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(i0);
                overridePendingTransition(0, 0);
                // Only this activity is closed here, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView ejerback = (ImageView) findViewById(R.id.left);
        ejerback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags stop the current countdown before going back to the previous exercise
                // screen, MainActivity12.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name, matching the screen being returned to.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i0 = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(i0);
                overridePendingTransition(0, 0);
                finish();
            }


        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again, e.g. after the detail
        // screen; this does not resume the countdown.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Shows the close dialog instead of leaving; the default back behaviour is not called.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a title-less confirmation dialog with a transparent window background as
     * soon as it is constructed; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it, leaving the countdown paused as the close
            // icon and stay button do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left so a pending timer finish is ignored, then returns
                    // to the workout screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // Still opens after finish(), which only schedules this activity's removal.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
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

    /**
     * Loads a banner ad; both listener callbacks below do nothing.
     */
    private void setUpBottomBanner(){
        // Admob initialization
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Request an ad
        mBottomBanner.loadAd(adRequest);
        // Listens for ad load and close events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }

    // AdMob
    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner; the null checks cover a layout
        // without the banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // AdMob
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // AdMob
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so its callbacks no longer run after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
