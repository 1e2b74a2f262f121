/*
 * Counts down 40 seconds ahead of the exercise shown here (trx_02, with its GIF), updating a
 * seconds label and a progress bar, then opens MainActivity10. Three fields tie the controls to
 * the timer: isPaused and isCanceled are read on every tick and in onFinish, and timeRemaining
 * stores the last tick so the continuar button can start a fresh CountDownTimer from there. A
 * timer that finishes unpaused may whistle and speak the exercise name, depending on the "pito"
 * and "voz" preferences, while the left and right arrows jump straight to MainActivity9 or
 * MainActivity10. A banner and an interstitial ad are loaded with test-device requests, and the
 * interstitial is shown only when the user leaves through the close dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.DialogInfoClases16;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity10;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases16.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("WeakerAccess")

public class Pause_10 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    private long timeRemaining = 0;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private SharedPreferences sharedPref;
    private int duration;

    /**
     * ejercicio0Name is spoken when stepping back. ejercicioName titles the screen and is spoken
     * on finish or when stepping forward.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the info dialog freezes the GIF and sets isPaused, so the next tick
                // cancels the timer. Closing the dialog does not undo this, and the countdown
                // resumes only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases16(Pause_10.this);
            }
        });

        // trx_07 and trx_02 are the ninth and tenth entries in DialogInfoClases16's list, which
        // lines up with the MainActivity9 and MainActivity10 targets of the arrow buttons.
        ejercicio0Name = getResources().getString(R.string.trx_07);

        ejercicioName = getResources().getString(R.string.trx_02);
        ejercicioDesc = getResources().getString(R.string.trx_02);
        ejercicioGif = "trx_02.gif";
        ejercicioVideo = "S8EtXsz4uhk";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF asset cannot be read, the exception is ignored and the view stays empty; the
        // countdown and the controls still work.
        try {

            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints colorRojo through the icon's own alpha, so the drawable keeps its shape
        // but its colours are replaced.
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_10);

        // These final copies let the anonymous listener read the values; they are passed as the
        // titulo, desc, gif and video extras that DetailActivityClases receives.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the detail screen pauses the countdown the same way the pause button
                // does, but without the spoken cue.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // ADD test adds
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // duration is in seconds. It feeds both the timer length (40 × 1000 = 40000 ms) and the
        // progress formula in onTick.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it drains in that
        // reversed direction as progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // The interval is 100 ms. Pausing works by having the next tick see a flag and cancel
        // itself, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if ((!isPaused) && (!isCanceled)) {

                    // Integer division truncates, so 39950 ms left shows 39, and the last second
                    // before finishing shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Progress is the remaining share on a 0 to 100 scale: dividing by duration ×
                    // 10 = 400 turns 40000 ms into 100 and 20000 ms into 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // timeRemaining is updated only while the timer is running, so after a pause
                    // it still holds the last unpaused tick, which is where continuar restarts
                    // from.
                    timeRemaining = millisUntilFinished;

                } else {
                    // A paused or skipped timer stops itself here on its next tick, rather than
                    // being stopped by the button that set the flag.
                    cancel();
                }
            }

            public void onFinish() {
                // This guard keeps a finish that arrives after a pause or a skip from whistling,
                // speaking or opening MainActivity10.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities under it in the
                // task that share its affinity.
                finishAffinity();
            }

        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //noinspection UnusedAssignment
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                // The close button and the back key both open the exit dialog and then pause. The
                // dialog's Continuar button only dismisses it, so resuming still needs continuar.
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
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.example.trainingapp"
                );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring the tap while the timer is running prevents a second timer from
                // starting alongside the current one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly because the flags were just cleared. If
                // pause and continue happen within one 100 ms tick, the old timer never saw
                // isPaused and would otherwise keep running next to the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining. With 12300 ms saved, the display
                // continues at 12 and progress at 30 (12300 / 400), matching where the bar
                // stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if ((!isPaused) && (!isCanceled)) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags before leaving makes any pending tick cancel and any late
                // onFinish return early, so onFinish cannot open MainActivity10 again after the
                // jump.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, the arrows use finish(), which closes only this screen and
                // leaves earlier activities in the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ADD test adds
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps a fresh ad ready for the next show() call from
                // the exit dialog.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible again, regardless of isPaused, so
        // returning from the detail screen animates it while the countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //noinspection UnusedAssignment
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // ADD test adds
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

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

    @Override
    public void onResume() {
        super.onResume();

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
        // Cancelling here stops further ticks from reaching the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Confirms leaving the routine. It shows itself from its constructor, and as an inner class it
     * reaches the activity's flags, the interstitial and navigation directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Leaving closes this task's affine activities, opens Clase16Activity and
                    // shows the interstitial. isCanceled is set so that a tick or finish still
                    // pending on this screen's timer does nothing.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only dismisses the dialog; the countdown stays paused because the
                    // caller already set isPaused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
