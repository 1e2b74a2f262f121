/*
 * Displays a get-ready countdown for one exercise with its GIF, title, detail link and a bottom ad
 * banner. When it runs out it plays the enabled cues and hands off to MainActivity4. Click
 * listeners and two timer instances share isPaused, isCanceled and timeRemaining. continuar relies
 * on the time saved by the last live tick, because pausing stores nothing itself. Lifecycle
 * callbacks start and stop the GIF and the banner, and onDestroy also stops the current timer.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.Clase6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.DialogInfoClases6Nivel1Entreno20;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_20.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Countdown screen shown before an exercise. It counts down from 40 seconds, then opens
 * MainActivity4. Left goes to MainActivity3 and right goes to MainActivity4 without waiting. The
 * pause and leave buttons never cancel the timer directly: they set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * onCreate fetches ejer11 to ejer15 and sets each to GONE.
     */
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;

    /**
     * This ID goes to addTestDevice in setUpBottomBanner, which marks ad requests from the
     * matching device as test requests.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Used for the title, the announcement at the end, the GIF asset name and the detail screen;
     * the left arrow is the only user of ejercicio0Name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the divisor scale for progress (milliseconds /
     * (duration * 10)), so it has to stay above zero.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * onCreate creates and initialises it; every spoken cue on this screen is queued through it.
     */
    private TTSManager ttsManager = null;


    private AdView mBottomBanner;

    private GifImageView gifImageView;

    /**
     * Every control that covers or leaves the countdown sets this, and only continuar clears it;
     * both timers check it on every tick and before acting in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer myCountDownTimer;
    private boolean isCanceled = false; // Variable para determinar si se debe cancelar la cuenta regresiva

    /**
     * Holds the millisUntilFinished of the last uncancelled tick, which continuar resumes from.
     * Until the first tick it is 0, so resuming before then starts a 0 ms timer.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes; the timer notices it on its next tick, roughly 100 ms
                // later, and stays stopped until continuar.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno20(Pause_4.this);
            }
        });

        // Only the left arrow uses this name, speaking it as it opens MainActivity3.
        ejercicio0Name = getResources().getString(R.string.z74);

        ejercicioName = getResources().getString(R.string.z55);

        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView textView1 = (TextView) findViewById(R.id.titulo);

        textView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset throws an IOException that is swallowed, so the GIF view
        // stays empty while the countdown and buttons still work.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // With SRC_IN the icon keeps its shape but is painted solid colorRojo; on this screen
        // ejer4 is the tinted marker.
        ImageView imageView = (ImageView) findViewById(R.id.ejer4);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_06);

        // These final locals fix the values the info listener passes to DetailActivityClases.
        final String titleDetail = ejercicioName;
        final String descDetail = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; coming back does not resume it
                // without continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titleDetail);
                intent.putExtra("desc", descDetail);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string parses to 40 seconds, the scale shared by both timers and the progress
        // formula.
        String drawerSize = "40";
        int drawerSizeInt = Integer.parseInt(drawerSize);

        duration = drawerSizeInt;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it empties from the opposite end as progress drops.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);




        // 40 * 1000 = 40000 ms, the length of the first timer.
        int countdownDuration = duration * 1000;

// Crear el objeto CountDownTimer myCountDownTimer
        myCountDownTimer = new CountDownTimer(countdownDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Because the flags are read here, a pause or leave takes effect at the next 100
                // ms tick; timeRemaining then keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                // Truncating division: 12700 ms shows 12, and the last second shows 0.
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // The divisor is 40 * 10 = 400, so 40000 ms gives 100, 10000 ms gives 25 and under
                // 400 ms gives 0.
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                // Written after the display update, so cancelled ticks never change it.
                timeRemaining = millisUntilFinished;
            }

            public void onFinish() {
                // A pause or leave that arrives after the final tick is caught here, so no cue or
                // launch follows a stopped countdown.
                if (isPaused || isCanceled) return;
                // Verificar si el sonido del pitido está habilitado
                if (sharedPref.getBoolean("pito", true)) {
                    // Reproducir el sonido de pitido
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Verificar si el sonido de texto a voz está habilitado
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir el sonido de texto a voz
                    String ejercicioString = ejercicioName;
                    // Announces the exercise that comes next, which is the one MainActivity4
                    // shows.
                    ttsManager.initQueue(ejercicioString);
                }
                // Resets the bar from whatever the final tick set before the next screen appears.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // Passing 0, 0 makes the switch with no transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity4 does not return here.
                finishAffinity();
            }
        };

        myCountDownTimer.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog and setting isPaused happen in one click; the countdown stays
                // stopped whichever dialog button is used, until continuar.
                new DialogCerrarRutina(Pause_4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareBtn = (ImageView) findViewById(R.id.buttonShare);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The share chooser covers the screen, so sharing pauses too.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the timer is running this press does nothing, which stops continuar from
                // starting a second timer next to a live one.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the replacement timer run past its first tick.
                isCanceled = false;

                // Inicia la cuenta regresiva desde el tiempo guardado
                long timeRemaining1 = timeRemaining;



                // The replacement runs only for the saved milliseconds, such as 10000 after
                // pausing with 10 s left, not the full 40000.
                long countdownDuration = timeRemaining1;

                // When pause and resume both fall between two ticks, the previous timer never saw
                // isPaused and is still running; cancelling it stops two timers from updating the
                // views and both launching MainActivity4.
                if (myCountDownTimer != null) {
                    myCountDownTimer.cancel();
                }
// Crear el objeto CountDownTimer myCountDownTimer
                myCountDownTimer = new CountDownTimer(countdownDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // The original 40-second scale is kept, so resuming at 10000 ms continues
                        // the bar from 25 rather than refilling it.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }

                    public void onFinish() {
                        // Same guard as in the first timer: a late pause blocks the cues and the
                        // launch.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        // Reproducir el sonido de texto a voz
                        String ejercicioString = ejercicioName;
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioString);
                        }

                        progressBar.setProgress(0);

                        // Ends on the same screen as an uninterrupted countdown.
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

// Inicia el temporizador
                myCountDownTimer.start();



            }
        });

        ImageView buttonpause = (ImageView) findViewById(R.id.pausa);
        buttonpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Also speaks sn_pause when the "voz" preference is on, its default.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused is set as well as isCanceled, though finish() closes the screen right
                // after.
                isPaused = true;
                // Both flags make any running timer cancel itself on its next tick instead of
                // opening MainActivity4 later.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioString = ejercicio0Name;
                    // Announces the previous exercise, which MainActivity3 shows.
                    ttsManager.initQueue(ejercicioString);
                }
                Intent theIntent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);

                // Only this activity finishes here, not its affinity as at the end of the
                // countdown, so earlier screens stay in the task.
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioString = ejercicioName;
                    ttsManager.initQueue(ejercicioString);

                }
                // Same destination as the countdown's end, reached at once and without the
                // whistle.
                Intent theIntent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, for example after the detail
        // screen; the countdown remains paused until continuar.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GIF stops while the screen is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not exit: it opens the close dialog and pauses, and only Salir actually leaves
        // the screen.
        new DialogCerrarRutina(Pause_4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request is built first, and the listener is attached after loadAd.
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
        // findViewById yields null when the layout has no such view, so each banner call checks
        // for it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * admob Ad
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner is paused while the activity is in the background and resumed in
            // onResume.
            mBottomBanner.pause();
        }
    }

    /**
     * admob Ad
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the current timer's ticks and onFinish from touching views or
        // starting MainActivity4 after destruction.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Constructing it shows the close-routine dialog; no caller keeps the instance. Being an inner
     * class lets its buttons reach isCanceled and the activity's finish.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside the dialog closes it the same way as Cerrar, and the countdown
            // stays paused.
            dialog.setCancelable(true);
            // The transparent window background hides the default dialog frame behind the custom
            // layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(com.veldanex.workoutsuspension.R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without resuming; continuar is still required.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds isCanceled to the isPaused already set by whichever control opened the
                    // dialog, then finishes and opens Clase6Nivel1Entreno20.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Despite the name, this only closes the dialog, just as Cerrar does; the
                    // timer stays stopped.
                    dialog.dismiss();
                }
            });

            // The dialog appears only after all three listeners are attached.
            dialog.show();
        }
    }
}
