/*
 * Runs a 45-second rest screen before the next exercise of a suspension workout. The screen shows
 * that exercise's title and looping GIF, a countdown number and a rotated progress bar. A
 * CountDownTimer drives the screen. The flags isPaused and isCanceled are shared by the click
 * handlers and make a running timer cancel itself on its next tick, while timeRemaining keeps the
 * last time seen so the continue button can build a new timer from that point. When a timer
 * finishes unpaused, it plays a whistle and speaks the exercise name if the preferences allow,
 * then opens MainActivity2 and clears the task; previous, next and an exit dialog offer other ways
 * out.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.Clase6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.DialogInfoClases6Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_15.workouts.MainActivity2;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {


    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the rest in seconds. It is also the base of the progress divisor, so it must be
     * nonzero and set before the timer first ticks.
     */
    private int duration;

    /**
     * Set by each action that halts the countdown (info, detail, share, pause, close, back). A
     * ticking timer that sees it cancels itself, and onFinish then skips navigation.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving by previous, next or exit. A timer that is still alive then neither updates
     * the views nor navigates when it ends.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds reported by onTick. It starts at 0, so resuming before
     * any tick has stored a value builds a timer of zero length.
     */
    private long timeRemaining = 0;


    /**
     * ejercicio0Name is the exercise before this pause and is spoken when going back.
     * ejercicioName is the one after it, shown as the title and spoken when moving on.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation stops and the pause flag is set, so the countdown halts on its
                // next tick while the info is open; only the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno15 dialogClases = new DialogInfoClases6Nivel1Entreno15(Pause_2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z02);
        ejercicioDesc = getResources().getString(R.string.Desc_z02);
        ejercicioGif = "z02.gif";
        ejercicioVideo = "sNKyT22Drak";

        TextView tituloTxt = findViewById(R.id.titulo);
        tituloTxt.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array. On IOException the view gets no
        // image and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imageViewER = findViewById(R.id.ejer2);
        imageViewER.setImageResource(R.drawable.ic_ejercicios);
        imageViewER.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Passes title, description, GIF asset name and video id under the keys
                        // "titulo", "desc", "gif" and "video". The countdown is paused first so it
                        // does not run out while the detail screen is open.
                        Intent intent = new Intent(Pause_2.this, DetailActivityClases.class);
                        intent.putExtra("titulo", title);
                        intent.putExtra("desc", description);
                        intent.putExtra("gif", gifName);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Default shared preferences hold the "pito" (whistle) and "voz" (voice) switches read at
        // finish and by several buttons; both count as true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_2.this);
        String DOWN_TIME = ("45");
        duration = Integer.parseInt(String.valueOf(DOWN_TIME));

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties in the opposite direction as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up before any timer or button can queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time is duration in milliseconds, 45 * 1000 = 45000, with 100 ms passed as the
        // step.
        countDownTimer = new CountDownTimer(duration * 1000,100) {
            @Override
            public void onTick(long millis) {
                // Pausing does not stop the timer directly; this check makes it stop itself within
                // one step, leaving timeRemaining at the last shown value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division drops the fraction, so 44950 ms shows 44.
                    textView.setText(String.valueOf(millis / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millis / (duration * 10));
                    // With duration 45 the divisor is 450, so 45000 ms gives 100 and 22500 ms
                    // gives 50.
                    progressBar.setProgress(progress);
                    timeRemaining = millis;
                }
            }

            @Override
            public void onFinish() {
                // Guards against moving on after the user paused or left, since the timer may
                // reach its end before a tick sees the flag.
                if (isPaused || isCanceled) return;
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeech = ejercicioName;
                    ttsManager.initQueue(textToSpeech);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity2 does not return here.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                // Zero animations make the switch to the exercise look instant.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object is enough to show the dialog, because its constructor calls
                // show. If the dialog is dismissed without leaving, the countdown stays paused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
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
                // Shares the store page link as plain text through the system chooser, after
                // pausing the countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView continuar = findViewById(R.id.continuar);
                continuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Acts only while paused, so repeated taps do not stack timers.
                        if (!isPaused) return;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String textToSpeech = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textToSpeech);
                        }
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // Copied before the old timer is canceled, so it holds the value from the
                        // last tick.
                        long remainingTime = timeRemaining;
                        if (countDownTimer != null) {
                            // Cancels the old timer in case it has not yet reached the tick where
                            // it stops itself; otherwise two timers could drive the same views.
                            countDownTimer.cancel();
                        }
                        // Same tick and finish logic as the first timer, but counting from the
                        // time left. Progress still divides by the full duration, so with 20000 ms
                        // left the bar starts at 20000 / 450 = 44.
                        countDownTimer = new CountDownTimer(remainingTime,100) {
                            @Override
                            public void onTick(long millis) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millis / 1000));
                                    int progress = (int) (millis / (duration * 10));
                                    progressBar.setProgress(progress);
                                    timeRemaining = millis;
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (isPaused || isCanceled) return;
                                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                                if (sharedPref.getBoolean("voz", true)) {
                                    String textToSpeech = ejercicioName;
                                    ttsManager.initQueue(textToSpeech);
                                }
                                progressBar.setProgress(0);
                                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                                startActivity(intent);
                                overridePendingTransition(0, 0);
                                finishAffinity();
                            }
                        };
                        countDownTimer.start();
                    }
                });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer sees it on its next tick and leaves
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
            }
        });


        ImageView previa = findViewById(R.id.left);
                previa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both flags are set so the old timer neither updates views nor opens
                        // MainActivity2 after going back to the previous exercise.
                        isPaused = true;
                        isCanceled = true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String textToSpeech = ejercicio0Name;
                            ttsManager.initQueue(textToSpeech);
                        }
                        Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Unlike the timer's finish, only this activity is finished, so earlier
                        // screens stay in the back stack.
                        finish();
                    }
                });

        ImageView siguiente = findViewById(R.id.right);
                siguiente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the rest and goes straight to the next exercise. The flags stop
                        // the old timer from opening MainActivity2 a second time.
                        isPaused = true;
                        isCanceled = true;
                        boolean voz = sharedPref.getBoolean("voz", true);
                        if (voz) {
                            String textToSpeech = ejercicioName;
                            ttsManager.initQueue(textToSpeech);
                        }
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                });


        // The interstitial is loaded up front so it is ready when the user leaves the routine from
        // the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close so a new ad is ready for the next show.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Confirmation dialog for leaving the routine, built and shown entirely in its constructor. Of
     * its three controls, only the exit button changes state or navigates.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it without leaving, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//establece transparencia en el fondo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes only the dialog; the paused countdown waits for the continue button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Clears the workout's task, opens the routine's overview screen and then
                    // shows the interstitial. The timer is marked canceled so it can never
                    // navigate afterwards.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    mInterstitialAd.show();
                    isCanceled = true;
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

    @Override
    protected void onStart() {super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, even while the countdown
        // stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is hidden; the countdown itself is not touched
        // here.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, pausing the countdown the same way
        // the close button does.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked with the test device constant and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Loads the bottom banner once at creation; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's lifecycle, so it stops refreshing
        // while the screen is not in front.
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
        // Cancels the timer so no tick or finish reaches the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
