/*
 * Runs a 40-second countdown for the exercise it displays, showing its name and looping GIF, then
 * moves on to MainActivity4 when time runs out. At most one CountDownTimer is held at a time; it
 * ticks every 100 ms and writes the seconds left, the progress bar and timeRemaining. The pause,
 * info, share, close, back, left and right actions only set isPaused or isCanceled, and the timer
 * cancels itself on its next tick. Continue builds a fresh timer from timeRemaining. Whistle and
 * speech depend on the pito and voz preferences, and the bottom banner follows the activity
 * lifecycle while an interstitial is preloaded for when the user leaves the routine.
 */
package com.veldanex.workoutsuspension.Clases.Clases10.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases10.Clase10Activity;
import com.veldanex.workoutsuspension.Clases.Clases10.DialogInfoClases10NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases10.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Clases10.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Length of the whole countdown in seconds, set to 40 in onCreate; it gives both the starting
     * milliseconds and the divisor that scales the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * True while the countdown is halted by a user action. Each tick checks it and cancels, and
     * continuar acts only when it is true, then clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user leaves this screen (left, right, Salir). onFinish checks it along with
     * isPaused, so a timer that is still running cannot start MainActivity4 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * ejercicio0Name is spoken when going back with left. ejercicioName is the title and is spoken
     * on finish and on right.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicio0Name;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation does not recreate the activity and start a
        // second countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The name, description, GIF asset and video id set here are also what the info panel
        // passes to DetailActivityClases.
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z19);
        ejercicioDesc = getResources().getString(R.string.Desc_z19);
        ejercicioGif = "z19.gif";
        ejercicioVideo = "huQF5U68EGE";

        // Hides the ejer11 through ejer15 views of the shared layout on this screen.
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

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view. A missing
            // asset throws IOException, which is caught below.
            byte[] ejercicio = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(ejercicio);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the screen works without the animation
        }

        // ejer4 shows the exercise icon. SRC_IN keeps the icon's shape and replaces its colors
        // with colorRojo.
        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_10);

        // Final locals captured by the anonymous listener below; they hold the field values as
        // they are at this point.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen stops the GIF and pauses the countdown. On return,
                // onStart restarts the GIF, but the timer stays halted until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent detailIntent = new Intent(Pause_4.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo",titulo2);
                detailIntent.putExtra("desc",desc);
                detailIntent.putExtra("gif",gif);
                detailIntent.putExtra("video",video );
                startActivity(detailIntent);
            }
        });

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown in the same way. The dialog is shown by its
                // constructor.
                new DialogInfoClases10NoEquip(Pause_4.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView txt = findViewById(R.id.textPausa);
        txt.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so millisInFuture below is 40 * 1000 = 40000. The int product is far from
        // overflow.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and its fill is anchored at the
        // opposite end as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Speech is initialised before the timer starts, so the announcement in onFinish can use
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long l) {
                // The pause, close, share, info, left and right actions stop the timer by setting a
                // flag, and the timer cancels itself on its next tick. So it can run for up to 100
                // ms after one of those clicks.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so l = 39950 shows 39, and the last second shows
                    // 0.
                    textView.setText("" + l / 1000);
                    // duration * 10 = 400, so progress = l / 400. For example, 40000 gives 100,
                    // 20000 gives 50 and 399 gives 0, which is the percentage of the 40 s still
                    // left.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // The flags are checked again here because a pause or exit that comes after the
                // last tick would otherwise still whistle and navigate.
                if (isPaused || isCanceled) return;
                // Both the pito and voz preferences default to on when they have never been set.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String inicioEjercicio = ejercicioName;
                    ttsManager.initQueue(inicioEjercicio);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from MainActivity4 does not return to earlier screens.
                Intent restIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(restIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close only opens the confirmation dialog and pauses. Dismissing the dialog
                // without choosing Salir leaves the countdown paused.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text message through the system chooser. The countdown is paused
                // first, because the chooser hides this screen.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                // When voz is on, resuming announces the sn_weiter string before the GIF and timer
                // restart.
                if (sharedPref.getBoolean("voz",true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled is also cleared, so the new timer's checks start from a clean state.
                isCanceled = false;
                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture2 = timeRemaining;
                if (countDownTimer != null) {
                    // The previous timer object is cancelled before the field is replaced, so the
                    // field only ever holds the latest countdown.
                    countDownTimer.cancel();
                }
                // These callbacks match the first timer's. duration stays 40, so after a resume
                // the progress is still measured against the full 40 s.
                countDownTimer = new CountDownTimer(millisInFuture2, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + l / 1000);
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String finEjercicio = ejercicioName;
                            ttsManager.initQueue(finEjercicio);
                        }
                        progressBar.setProgress(0);
                        // As in the first timer, reaching zero goes to MainActivity4 and closes
                        // the related activities below it.
                        Intent countdownintent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(countdownintent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause halts the GIF and countdown and, when voz is on, speaks the sn_pause
                // string. Only continuar undoes it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left sets both flags so the countdown cannot finish, announces ejercicio0Name
                // and opens MainActivity3. finish closes only this screen.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String inicioEjercicio = ejercicio0Name;
                    ttsManager.initQueue(inicioEjercicio);
                }
                Intent leftIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(leftIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Right skips the rest of the countdown and goes to MainActivity4 as onFinish
                // does, but it closes only this activity rather than calling finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String inicioEjercicio = ejercicioName;
                    ttsManager.initQueue(inicioEjercicio);
                }
                Intent rightIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(rightIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial uses the application context. Its listener loads a new ad after each
        // close, so a later show can have one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time Salir shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, even if the countdown is
        // still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner once. The lifecycle methods below resume, pause and destroy it.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The null checks cover a layout in which the banner view was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Cancels the current countdown so that, once this screen is destroyed, it cannot start
        // MainActivity4.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner class, so its listeners can reach isCanceled, mInterstitialAd and finish. The whole
     * dialog is built and shown inside the constructor, so calling new on it is enough to display
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, which leaves the countdown
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The X and Continuar buttons only dismiss the dialog. isPaused stays true, so the
            // user must tap continuar on the screen to resume.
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
                    startActivity(new Intent(getApplicationContext(), Clase10Activity.class));
                    mInterstitialAd.show();
                    // Marks the countdown as cancelled so that a tick or onFinish still pending
                    // does nothing once the user has left.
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
}
