/*
 * A rest screen between workout steps that presents the next exercise (title, looping GIF from
 * assets, a detail link) while a 40-second countdown runs on a flipped progress bar. When the
 * countdown ends it plays a whistle and speaks the exercise name, depending on preferences, then
 * opens MainActivity6 and finishes this activity and those below it. The click handlers and the
 * countdown share the isPaused, isCanceled and timeRemaining fields: handlers only set flags, the
 * timer cancels itself on its next tick, and Continue rebuilds a timer from the remaining time.
 * Arrow buttons jump to MainActivity5 or MainActivity6, and the close dialog leaves for
 * Clase16Activity and shows an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Read for the "pito" (whistle) and "voz" (voice) switches, both treated as on when the key is
     * absent.
     */
    private SharedPreferences sharedPref;

    /**
     * Rest length in seconds. It sets the timer length and is also the divisor for progress, so
     * both timers must use the same value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName, ejercicio0Name;
    private TTSManager ttsManager = null;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by pause, info, share, close and back, and cleared only by Continue. Both onTick and
     * onFinish check it, so setting it stops the countdown without advancing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through an arrow or the exit button, so a timer still pending cannot fire
     * onFinish and open another screen.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen on a running tick; Continue restarts from it. It does not
     * change while paused, because paused ticks cancel without updating it.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when going back with the left arrow; ejercicioName is the title
        // and is spoken on finish or the right arrow.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z56);
        ejercicioDesc = getResources().getString(R.string.Desc_z56);
        ejercicioGif = "z56.gif";
        ejercicioVideo = "PefclAK8zFk";

        // Hides indicators ejer11 to ejer15; ejer8 to ejer10 are declared but not looked up here.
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
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //region EJERCICIO GIF
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets. If opening or reading fails, the view
        // stays blank and the screen works as normal.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        //endregion
        ImageView imageView = findViewById(R.id.ejer6);
        // SRC_IN keeps only the icon's shape and fills it with colorRojo.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView0 = findViewById(R.id.image);
        imageView0.setImageResource(R.drawable.clases_16);

        // Local copies for the info listener, which captures them and sends them as extras to
        // DetailActivityClases.
        String g = ejercicioGif;
        String v = ejercicioVideo;
        String titu = ejercicioName;
        String des = ejercicioDesc;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view1) {
                // Opening details pauses the countdown. Coming back restarts only the GIF (in
                // onStart); the timer stays stopped until Continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(Pause_6.this);
            }
        });

        //region ANUNCIOS

        // Gets the ad view defined in layout.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Initiate a generic request to load it with an ad.
        setUpBottomBanner();

        //endregion

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // get the time at which rest should be displayed.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is fixed at 40 and is not read from sharedPref.
        String restTime = "40";
        duration = Integer.parseInt(restTime);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 40 this is 40000 ms, ticking every 100 ms, so pause and exit checks happen
        // up to ten times a second.
        long millisInFuture = (long) duration * 1000; // Millisekunden für den CountDownTimer
        long countDownInterval = 100; // Intervall in Millisekunden

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Logic to be executed at each interval
                if (isPaused || isCanceled) {
                    // The timer has no other way to learn about a pause: the pause and exit
                    // handlers only set the flags, so the countdown keeps running until its next
                    // tick (at most 100 ms later) and stops itself here.
                    cancel(); // Stoppe den CountDownTimer
                } else {
                    // Integer division truncates: at 39950 ms the label shows 39, and in the final
                    // second it shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a 0–100 value: 40000 / 400 = 100 at
                    // the start, 20000 / 400 = 50 halfway, down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Aktualisiere die verbleibende Zeit
                }
            }

            @Override
            public void onFinish() {
                // A timer that ran out right after a pause or exit must not play sounds or move
                // on.
                if (isPaused || isCanceled) return;
                // Logic to be executed when the timer finishes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from the next exercise does not land on this rest screen.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
// Starte den CountDownTimer
        countDownTimer.start();

        //region CONFIG

        //region CERRAR

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //endregion

        //region COMPARTIR

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //endregion

        //region CONTINUAR

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces "sn_weiter" by voice when enabled, then clears both flags so the new
                // timer's ticks run.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture2 = timeRemaining; // Start erneut mit der verbleibenden Zeit
                long countDownInterval = 100; // Intervall in Millisekunden

                // The old timer may not have ticked since the pause, and the flags were just
                // cleared. Without this explicit cancel, it would keep running next to the new
                // one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Like the first timer, this one's onFinish plays the whistle and repeats the voice
                // announcement.
                countDownTimer = new CountDownTimer(millisInFuture2, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Logic to be executed at each interval
                        if (isPaused || isCanceled) {
                            cancel(); // Stoppe den CountDownTimer
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the original duration as the divisor, so a resumed timer
                            // continues the bar from where it stopped instead of refilling it.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Aktualisiere die verbleibende Zeit
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Logic to be executed when the timer finishes
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                // Starte den CountDownTimer
                countDownTimer.start();
            }
        });

        //endregion

        //region PAUSA

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices at its next tick. The remaining
                // time stays at its last updated value for Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //endregion

        //endregion

        //region Izquierda

        ImageView iz = findViewById(R.id.left);
        iz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown can neither tick on nor finish after this
                // screen goes. Unlike onFinish, only this activity is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //endregion

        //region Derecha

        ImageView der = findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and opens the next exercise at once, with the same flag handling
                // as the left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        //endregion

        //region INTERSTITIAL
        //Pubicidad a pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener requests a fresh ad after one is closed, so a later exit can show another.
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request a new ad if the user has completed one or closed the previous one.
                requestNewInterstitial();
            }
        });

        // Starts loading early so an ad may be ready by the time the user leaves through the close
        // dialog.
        requestNewInterstitial();
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the exit dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog; nothing keeps a reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by back or an outside touch. Dismissing it any way but
            // Salir leaves the countdown paused until Continue.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                    // Starts Clase16Activity first and then asks the interstitial to show; this
                    // screen then finishes.
                    mInterstitialAd.show();
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Every interstitial request registers DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner with the same test-device request; both listener callbacks are empty.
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
        // Pairs with onPause so the banner stops and restarts its work together with the activity.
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
        // Cancels here as well so no tick or finish callback runs after destruction; onFinish
        // would otherwise start MainActivity6 from a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
