/*
 * Runs a 55-second rest countdown before the next exercise. It shows whole seconds, a progress bar
 * that falls from 100 toward 0 and a looping GIF of that exercise, then whistles, speaks the
 * exercise name and opens MainActivity3. The flags isPaused and isCanceled are shared by every
 * button and by both timer objects. Pausing only sets them, and each timer checks them on every
 * tick and in onFinish. Continue works only after a pause and restarts counting from
 * timeRemaining, the value the last unpaused tick stored. A timer that still finishes while either
 * flag is set returns without navigating.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.Clase5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.DialogInfoClases5Nivel1Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_2.workouts.MainActivity3;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"NullableProblems", "FieldCanBeLocal"})
public class Pause_3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    // Created and initialised in onCreate before the timer starts and before the buttons that
    // speak are wired.
    private TTSManager ttsManager = null;
    // Countdown length in seconds. The progress formula divides by duration * 10 so that the full
    // length maps to 100.
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    // Set by pause, info, share, close, back and the arrows, and cleared only by Continue.
    private boolean isPaused = false;
    private CountDownTimer mCountDownTimer;
    // Set when leaving by the arrows or the exit dialog's Salir button. Continue clears it
    // together with isPaused.
    private boolean isCanceled = false;
    // Milliseconds left at the last tick that ran unpaused. Continue builds its new timer from
    // this value. It is still 0 if no such tick has run yet.
    private long timeRemaining = 0;

    // Passed to the ad request as a test device identifier.
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    // ejercicio0Name is spoken by the left arrow. The others describe the exercise this pause
    // leads into: its name, description, asset GIF file and video id.
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView infoC = findViewById(R.id.buttonInfoClases);
        infoC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog counts as a pause, so the user must press Continue
                // afterwards to resume the countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(Pause_3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name read from the app's assets below. The video id on the next line is only
        // forwarded to the detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before playback. An IOException is swallowed, so
        // the screen still opens and the countdown still runs without a GIF.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio3 = findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with colorRojo. ejer11 to ejer15
        // are set to GONE further down, which also frees their space.
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        // Final copies of the exercise fields, captured by the info listener and sent as the
        // titulo, desc, gif and video extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info row pauses before DetailActivityClases opens, so on return the
        // countdown waits for Continue.
        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_3.this, DetailActivityClases.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        ImageView ejercicio11 = findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length as text, parsed to 55 seconds. sharedPref is read later for the pito
        // and voz switches, both true when unset.
        String time = "55";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks from the other side as the
        // value falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // First timer: 55 * 1000 = 55000 ms in total, ticking every 100 ms.
        mCountDownTimer = new CountDownTimer(((long) duration * 1000), 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing only sets flags, and this timer stops itself on its next tick, up to 100
                // ms later. Continue cancels it directly before starting a new one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, so 54999 ms shows 54.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 55000 / (55 * 10) = 100 and 27500 / 550 = 50. Anything under 550 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only on unpaused ticks, so it marks the point Continue resumes from.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer reaching its end after a pause or cancel does nothing, so it cannot
                // whistle or open the next screen.
                if (isPaused || isCanceled) return;

                // pito and voz default to true, so a missing preference means the whistle plays
                // and the name is spoken.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task with
                // the same affinity. Back from the next exercise therefore does not return here.
                finishAffinity();
            }
        };
        mCountDownTimer.start();

        // Close and back behave alike: they show the exit dialog and pause. Dismissing the dialog
        // leaves the countdown stopped until Continue.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing also pauses. The app link is sent as plain text through the system chooser
        // titled Share with.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

        ImageView ib_continuar = findViewById(R.id.continuar);
        ib_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early unless isPaused was set by one of the pausing actions.
                if (!isPaused) return;

                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Both flags were just cleared, so the old timer's own checks in onTick and
                // onFinish would no longer stop it. Cancelling it here is what prevents a second
                // countdown.
                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                mCountDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration stays 55, so a resumed 27500 ms still maps to 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                mCountDownTimer.start();

            }
        });

        // Pause stops the GIF, sets the flag and speaks sn_pause when voz is on. The running timer
        // then cancels itself, leaving timeRemaining at its last unpaused tick.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

            }
        });

        // Left arrow returns to MainActivity2 and speaks ejercicio0Name. Both flags are set so the
        // old countdown stops and its onFinish does nothing.
        ImageView izquierda = findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Right arrow skips the rest, opens MainActivity3 at once and speaks the next exercise
        // name. It uses finish rather than finishAffinity, so only this screen is closed.
        ImageView derecha = findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    // The GIF follows visibility: it starts in onStart and stops in onStop. isPaused is not
    // touched here, so after returning from info or share the GIF runs while the countdown still
    // waits for Continue.
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Back does not leave directly. It opens the exit dialog and pauses, like the close button.
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // The constructor builds and shows the dialog, so creating the object is enough to display it.
    // Only Salir leaves the routine. Cerrar and Continuar just dismiss and keep the screen paused.
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it, again leaving isPaused set.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout draw without the default
            // frame colour.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonC = dialog.findViewById(R.id.buttonCerrar);
            Button buttonS = dialog.findViewById(R.id.buttonSalir);
            Button buttonCo = dialog.findViewById(R.id.buttonContinuar);

            buttonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing, so a timer that still completes skips
                    // its navigation. Clase5Nivel1Entreno2 is then started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();

                    Intent i = new Intent(getApplicationContext(), Clase5Nivel1Entreno2.class);
                    startActivity(i);
                }
            });

            buttonCo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Loads one banner request marked with DEVICE_ID as a test device. The listener only forwards
    // to the default callbacks.
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

        });
    }

    // The banner is resumed and paused with the activity. The null checks cover a banner view that
    // was not found.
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

    // Cancels whichever timer is current, the first one or one built by Continue, and releases the
    // banner.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
