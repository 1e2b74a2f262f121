/*
 * Runs a 40-second rest countdown before the next exercise of a workout. It shows that exercise's
 * name, looping GIF and details, and drains a progress bar. When time runs out it optionally
 * whistles and speaks the name, then opens the next workout screen. Three fields coordinate the
 * timer: isPaused, isCanceled and timeRemaining. Pause, info, share and close set isPaused, so the
 * running timer cancels itself on its next tick; continue builds a fresh timer from the remaining
 * time. The left and right arrows cancel the rest and jump to the previous or next screen, and the
 * close dialog exits to the plan screen after showing an interstitial ad.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.Clase4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.DialogInfoClases4Nivel1Entreno7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_7.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Set by pause, info, detail, share, close and back; every running timer checks it on each
     * tick and cancels itself, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen, so a timer still ticking neither updates views nor navigates
     * from onFinish after the jump.
     */
    private boolean isCanceled = false;
    /**
     * Rest length in seconds; it scales both the timer length and the progress formula.
     */
    private int duration;
    /**
     * The last millisUntilFinished seen by a tick; continue restarts from it. It stays 0 until the
     * first tick records a value.
     */
    private long timeRemaining = 0;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        // Marks the screen paused before opening the info dialog, so the countdown halts on its
        // next tick; the user resumes it with continue.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno7 DialogInfoClases = new DialogInfoClases4Nivel1Entreno7(Pause_2.this);
            }
        });

        // ejercicio0Name is what is spoken when stepping back with the left arrow; the other
        // values describe the upcoming exercise and feed the title, the GIF and the detail screen.
        ejercicio0Name = getResources().getString(R.string.z11);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        //ocultar img_select
        ImageView img_ejer11 = findViewById(R.id.ejer11);
        img_ejer11.setVisibility(View.GONE);

        //ocultar img_select
        ImageView img_ejer12 = findViewById(R.id.ejer12);
        img_ejer12.setVisibility(View.GONE);

        //ocultar img_select
        ImageView img_ejer13 = findViewById(R.id.ejer13);
        img_ejer13.setVisibility(View.GONE);

        //ocultar img_select
        ImageView img_ejer14 = findViewById(R.id.ejer14);
        img_ejer14.setVisibility(View.GONE);

        //ocultar img_select
        ImageView img_ejer15 = findViewById(R.id.ejer15);
        img_ejer15.setVisibility(View.GONE);

        TextView textTitulo =  findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into a byte array; on an IOException the view is left
        // without frames and the rest of the screen still builds.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgTypeEjercicio = findViewById(R.id.ejer2);
        imgTypeEjercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) but replaces every pixel's colour with the red
        // tint.
        imgTypeEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgVerRutina = findViewById(R.id.image);
        imgVerRutina.setImageResource(R.drawable.clases_04);

        // Final local copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearlayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so the rest does not run out while the
        // user reads the description or watches the video.
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Detail = new Intent(Pause_2.this, DetailActivityClases.class);
                Detail.putExtra("titulo", title);
                Detail.putExtra("desc", desc);
                Detail.putExtra("gif", gif);
                Detail.putExtra("video", video);
                startActivity(Detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 40 here, giving a 40000 ms timer that ticks every 100 ms.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Each tick writes the timer text and the progress bar, and records timeRemaining so a
        // later resume can pick up from that point. A tick that sees isPaused or isCanceled
        // cancels this timer instead of updating the views.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 2500 ms left shows as 2.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time onto 0 to 100 for a
                    // 40-second rest: 40000/400 = 100, 20000/400 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else
                    this.cancel();
            }

            @Override
            public void onFinish() {
                // The screen may have been paused or left between the last tick and the finish, so
                // no sound or navigation should follow.
                if (isPaused || isCanceled) return;
                // The "pito" (whistle) and "voz" (voice) preferences both default to true when
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and the ones below it in the task, so Back
                // from the next exercise cannot return to this rest.
                finishAffinity();
            }
        }.start();

        //Cerrar Ejercicio
        ImageView cerrarClase = findViewById(R.id.buttonClose);
        cerrarClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog is shown and the timer is stopped by setting isPaused; if the
                // dialog is merely dismissed, the rest stays paused until continue is tapped.
                DialogCerrarRutina DialogCerrarRutinas = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing also pauses the rest, so it does not expire while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while running is ignored. Without this guard a second timer would start
                // alongside the first, and both would tick and navigate.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled explicitly, even though it normally cancels itself on
                // a paused tick, so only one instance can ever tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes with the recorded remaining time but keeps the original duration in the
                // progress formula. For example, resuming at 15000 ms restores the bar to
                // 15000/400 = 37.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else
                            this.cancel();
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // The same finishing sequence as the first timer: optional whistle and
                        // voice, clear the bar, then jump to the next screen with the task
                        // cleared.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(Pause_2.this.getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }

        });


        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, but the timer only halts on its next tick, up to 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any ticking timer cancels itself and its onFinish returns
                // without navigating. Unlike expiry, this uses finish() rather than
                // finishAffinity(), so only this activity is removed.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This skips the rest of the countdown and goes straight to the next exercise,
                // announcing it by voice if enabled.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // After each close of an interstitial a new one is requested, so the exit path usually has
        // an ad ready to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        boolean mLog = mInterstitialAd.isLoaded();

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
        // onStart and onStop only control the GIF; the countdown's paused or running state is
        // unchanged by going to the background.
        gifImageView.startAnimation();
    }


    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the rest.
        DialogCerrarRutina DialogCerrarRutinas = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the shared
     * interstitial; it is called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the close-confirmation dialog at construction time; no reference is kept
     * after that.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog bottomDialog = new Dialog(context);
            bottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or Back dismiss the dialog; like the X and
            // continue buttons, this leaves the rest paused.
            bottomDialog.setCancelable(true);
            bottomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            bottomDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = bottomDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = bottomDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = bottomDialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit clears the task, opens the plan's screen and shows the interstitial
                    // over it. It also sets isCanceled so a timer that is still ticking does
                    // nothing further.
                    bottomDialog.dismiss();
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno7.class));
                    mInterstitialAd.show();
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomDialog.dismiss();
                }
            });

            bottomDialog.show();
        }

    }



    /**
     * Loads the bottom banner with the same test-device request; the listener only forwards to the
     * base callbacks.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_2.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed with the activity, so it does not run while the screen
        // is hidden.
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
        // Cancelling here stops tick and finish callbacks from touching views or starting
        // activities after the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
