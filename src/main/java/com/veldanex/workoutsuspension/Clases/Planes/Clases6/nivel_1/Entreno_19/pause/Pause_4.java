/*
 * Shows a 40-second rest screen before the next exercise. It loads that exercise's title,
 * description and GIF, then runs a countdown that updates a seconds label and a reversed progress
 * bar. At zero it may whistle and speak the exercise name, each per a preference, then opens
 * MainActivity4. Every button, both timers and the exit dialog share the isPaused and isCanceled
 * flags: pausing or leaving sets them, the running timer cancels itself on its next tick, and
 * continue rebuilds a timer from timeRemaining. The left arrow returns to MainActivity3. A bottom
 * ad banner follows the activity lifecycle.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_19.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Rest length in seconds; each progress step is duration * 10 ms, so this value sets both the
     * timer and the bar scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Any button that pauses or leaves sets this; the running timer reads it on each tick to
     * cancel itself, and onFinish returns early while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Marks that the user has left through the arrows or the exit dialog, so late timer callbacks
     * do nothing; only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick, starting at 0; continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private GifImageView gifImageView;


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * ejercicio0Name is spoken by the left arrow; the remaining four describe the upcoming
     * exercise and are sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait lock prevents a rotation from recreating the activity and starting another
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is paused before the info dialog appears and only resumes through
                // continue.
                isPaused = true;
                DialogInfoClases6Nivel1Entreno19 dialogInfoClases6Nivel1Entreno19 = new DialogInfoClases6Nivel1Entreno19(Pause_4.this);
            }
        });



        AssetManager am = getAssets();

        // ejercicioName is shown as the title and spoken when the screen advances to
        // MainActivity4.
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the entire GIF asset into a byte array for the view; on an IOException nothing
            // is shown and the screen carries on without animation.
            bytes = IOUtils.toByteArray(am.open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        ImageView image2 = findViewById(R.id.ejer4);
        image2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's outline and fills it with colorRojo.
        image2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies for the info listener, sent as the titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; coming back leaves it paused
                // until continue.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();








        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Source of the pito and voz flags, each read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed 40-second rest used for both the timer length and the progress formula.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);



        // Set up before the countdown so announcements at finish, pause and continue can be
        // queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Computed as int then widened to long: 40 * 1000 = 40000 ms, ticking every 100 ms.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time over 400 ms per step for a 40-second rest: 40000 ms gives
                    // 100, 12800 gives 32 and anything under 400 gives 0. The label also
                    // truncates, so 12800 ms shows 12.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is never stopped directly by a pause; it cancels itself here on
                    // the first tick that sees a flag set, so timeRemaining keeps the last
                    // unpaused value.
                    cancel();
                }
            }

            public void onFinish() {
                // A countdown ending after a pause or exit must not push MainActivity4 over a
                // dialog or another screen.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity below this one in the same task, not just
                // this screen, so going back from MainActivity4 cannot return into the routine.
                finishAffinity();
            }

        };
        countDownTimer.start();


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts like the back key; the countdown remains paused after the dialog unless
                // exit leaves the screen.
                theme_dialog dialogMostrar = new theme_dialog(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageView = findViewById(R.id.buttonShare);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the share chooser covers the screen.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        ImageView imageViewGo = findViewById(R.id.continuar);
        imageViewGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming at 12800 ms left gives a 12.8-second timer; the progress formula keeps
                // the 40-second base, so the bar continues from 32 instead of refilling.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // A continue pressed after pause but before the next tick finds the old timer
                    // still running; cancelling it here prevents two countdowns.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView imageViewPause = findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick; the pause phrase is spoken only when voz is
                // on.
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
                isPaused = true;
                // Setting both flags makes the current timer cancel on its next tick and keeps its
                // onFinish from starting MainActivity4.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is announced because this arrow goes back to MainActivity3.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Ends the pause early with the same announcement and destination as a finished
                // countdown, but uses finish(), which closes only this screen, not finishAffinity.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts each time the screen becomes visible; the countdown is left as it was,
        // paused or running.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the animation does not pause the countdown.
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so back only opens the exit dialog and pauses the countdown.
        theme_dialog dialogMostrar = new theme_dialog(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Its constructor builds and shows the exit confirmation, so creating an instance is all
     * callers do.
     */
    private class theme_dialog {

        private theme_dialog(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable: back dismisses it, leaving the countdown paused as close and continue
            // also do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so no remaining timer callback can open
                    // MainActivity4 once the user is sent to Clase6Nivel1Entreno19.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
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



    // Banner de anuncio
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so ad load results have no effect here.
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
        // Stops a countdown still running at destruction so it cannot touch views or launch
        // MainActivity4 afterwards.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
