/*
 * Runs a 35-second "get ready" countdown before the fifth exercise of a level-1 routine, with the
 * exercise GIF, title and position icon on screen. Each tick shows whole seconds left and a bar
 * that empties, and the last tick's remainder is saved in timeRemaining. When the count ends, a
 * whistle and spoken exercise name can play, depending on preferences, and the task is replaced by
 * MainActivity5. The isPaused and isCanceled flags are shared by every button, the dialog and both
 * timers. Pause, info, share, close and Back set isPaused, and Continue starts a fresh timer from
 * timeRemaining. Left and Right jump to the previous or next screen instead.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.DialogInfoClases3Nivel1;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity4;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_1.workouts.MainActivity5;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Holds the timer now counting down; Continue replaces it with a new one, so this always
     * refers to the latest.
     */
    private CountDownTimer countDownTimer;

    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    // Pause
    private ProgressBar progressBar;
    /**
     * Length of the pause in seconds; it also scales the progress value, so both timers must read
     * the same number.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Speaks exercise names and the pause or continue cues, but only when the "voz" preference is
     * true, which is its default.
     */
    private TTSManager ttsManager = null;

    /**
     * Name and description both come from the same string resource; the four exercise values are
     * passed to the detail screen, and ejercicio0Name is spoken only when going back with Left.
     */
    String
            ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicio0Name;

    // Gif
    private GifImageView gifImageView;

    // Paused timerView
    private boolean
            isPaused= false,
            isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Button Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; only the Continue button clears isPaused
        // again.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases3Nivel1(Pause_5.this);
            }
        });

        // Ejercicios
        ejercicio0Name = getResources().getString(R.string.trx_01);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";
        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; if the asset can't be opened, the
        // exception is ignored and the view stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Laufbild
        ImageView imageView = findViewById(R.id.ejer5);
        // The fifth position icon is tinted red to mark the current step; the icons for steps 9 to
        // 15 are hidden below.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        int colorRed = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        imageView.setColorFilter(colorRed, PorterDuff.Mode.SRC_IN);

        // Background
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_03);

        // Detail Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info area pauses and opens the detail screen, passing the exercise under the
        // keys titulo, desc, gif and video; the final copies let the listener capture them.
        LinearLayout mContainer = findViewById(R.id.info);
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_5.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Iconos not visible
        ImageView ic9 = findViewById(R.id.ejer9); ic9.setVisibility(View.GONE);
        ImageView ic10 = findViewById(R.id.ejer10); ic10.setVisibility(View.GONE);
        ImageView ic11 = findViewById(R.id.ejer11); ic11.setVisibility(View.GONE);
        ImageView ic12 = findViewById(R.id.ejer12); ic12.setVisibility(View.GONE);
        ImageView ic13 = findViewById(R.id.ejer13); ic13.setVisibility(View.GONE);
        ImageView ic14 = findViewById(R.id.ejer14); ic14.setVisibility(View.GONE);
        ImageView ic15 = findViewById(R.id.ejer15); ic15.setVisibility(View.GONE);

        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        //Textview
        TextView textViewPause = findViewById(R.id.textPausa);
        textViewPause.setText(R.string.preparate);

        // The preferences are read later for "pito" and "voz"; the duration itself is not taken
        // from them but parsed from the fixed text "35".
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultValue = "35";
        duration = Integer.parseInt(defaultValue);

        // Progreso
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite side as the progress falls.
        progressBar.setRotation(180);

        // TextView
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long millisInFuture = duration * 1000;
        // One tick every 100 ms, so a pause takes effect within about a tenth of a second.
        long countDownInterval = 100;

        // Pausing works by setting isPaused: the next tick, within about 100 ms, cancels this
        // timer. Cancelling before the end also skips onFinish.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds, so 34,999 ms shows 34 and the last
                    // second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time onto 100 to 0: at the start 35,000 / (35 × 10) = 100,
                    // and halfway 17,500 / 350 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel set after the last tick still reaches this check, which stops
                // the whistle, voice and navigation.
                if (isPaused || isCanceled) return;
                // Sound
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle is played by default unless the "pito" preference is false.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the exercise that is about to start.
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity clears the whole task, so Back from MainActivity5 cannot return
                // to this countdown.
                finishAffinity();
            }
        }.start();

        //Close
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        // Continue
        ImageView continuarA = (ImageView) findViewById(R.id.continuar);
        continuarA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Ignored unless a pause is in effect.
                if (!isPaused) return;
                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    // Voice cue for resuming, spoken before the new timer starts.
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish bodies repeat the first timer's, so a change to one must be
                // made in both.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Voice
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pauseP = (ImageView) findViewById(R.id.pausa);
        // Sets the flag and stops the GIF; the timer stops itself on its next tick, and
        // timeRemaining keeps the last value for Continue.
        pauseP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        // Left
        ImageView left = (ImageView) findViewById(R.id.left);
        // Goes back to the previous exercise screen and speaks its name; finish() closes only this
        // activity.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set together with isPaused, so the running timer cancels itself on
                // its next tick. Without it, onFinish could still open MainActivity5 after this
                // screen has gone.
                isPaused = true;
                isCanceled = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and announces the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Voice
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // This opens the same screen the countdown would reach on its own. The timer is
                // stopped first, so MainActivity5 is not started twice.
                finish();
            }
        });

        //Interstetial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // After each interstitial is closed, a new one is requested so another is ready for the
        // next exit.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible again, for example after returning
        // from the detail or share screen.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; no reference to it is kept.
     */
    private class DialogCerrarRutina {

        // Dialog
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background, so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves isPaused set, so the countdown resumes only through Continue.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaves the routine: the task is cleared, the level screen opens and the interstitial
            // is shown.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The task is cleared first, so the level screen opens as the only activity.
                    // The timer is then stopped so that its onFinish cannot start MainActivity5 on
                    // top.
                    dialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            // Like the close icon, this only dismisses; the countdown stays paused until Continue
            // is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // LOAD BANNER AD
    private void setUpBottomBanner() {
        // Requests a banner ad with DEVICE_ID registered as a test device; both listener methods
        // are empty.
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
        // The banner follows the activity's lifecycle: paused in onPause, resumed here and
        // destroyed in onDestroy.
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
        // Cancels the current timer when the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Builds a request with the same test device as the banner and starts loading the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
