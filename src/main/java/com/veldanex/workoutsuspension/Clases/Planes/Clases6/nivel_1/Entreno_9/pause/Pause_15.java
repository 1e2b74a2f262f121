/*
 * Runs the 55-second countdown before the exercise named by R.string.z64, showing its name and
 * GIF, with a count in seconds and a reversed progress bar. When the timer finishes unpaused, it
 * whistles and speaks the name as the "pito" and "voz" preferences allow, then opens
 * MainActivity15 with finishAffinity. The buttons share the isPaused, isCanceled, timeRemaining
 * and countDownTimer fields. Pausing actions only set flags, the timer's onTick cancels itself
 * once it sees one, and continuar starts a new timer from timeRemaining. The left and right
 * buttons leave at once for MainActivity9 or MainActivity15, and the close button and back key
 * open an exit dialog.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.Clase6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.DialogInfoClases6Nivel1Entreno9;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_1.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds, set to 55 in onCreate. Both timers use it for the
     * progress scale, so a resumed timer keeps the bar consistent.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * isPaused and isCanceled are how pausing and leaving stop a running timer. Its onTick reads
     * them and cancels itself on the next tick after either one is set.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the info, detail, share, close, pause, back, left and right actions, and cleared only
     * by continuar. Closing any dialog or returning from another screen therefore leaves the timer
     * stopped until continuar is pressed.
     */
    private boolean isPaused = false;
    /**
     * Replaced by continuar with a fresh timer. onDestroy cancels whichever one is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by left, right and the exit dialog's leave button, so onFinish returns early. continuar
     * resets it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The first tick after a
     * pause only cancels, so this keeps the value from before the pause.
     */
    private long timeRemaining = 0;
    /**
     * Name of the exercise before this one. It is spoken only when the left button goes back to
     * MainActivity9.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;
    /**
     * Position markers in the layout. onCreate hides markers 11 to 15 and tints marker 10.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation never recreates the activity and its running timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the gif and pauses the timer before opening the exercise list. Closing that dialog
        // does not resume anything.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno9 cuadroDialogoInfoClases =
                        new DialogInfoClases6Nivel1Entreno9(Pause_15.this);
            }
        });

        // EJERCICIO
        ejercicio0Name = getResources().getString(R.string.z32);
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioGif = "z64.gif";
        // Passed unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioDesc = getResources().getString(R.string.Desc_z64);

        // Hides markers 11 to 15, matching the ten rows the info dialog keeps.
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

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // Same whole-asset read as the dialog. If it fails, the title still shows but the gif
        // stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}
        // Marker 10 matches z64's tenth place in the list, and gets the exercise icon tinted
        // colorRojo.
        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(
                getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // The detail listener reads these snapshots, so the extras carry the values the fields
        // held at this point.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen. On return, onStart restarts the gif but
        // isPaused stays true, so the count stays stopped.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);

                startActivity(intent);
            }
        });

        // ADMOB
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // "55" parses to 55, which gives durationMs = 55000 and a tick interval of 100 ms.
        String duracion = "55";
        duration = Integer.parseInt(duracion);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its falling progress drains from the opposite
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech helper is set up once here, before any initQueue call from the timer or the
        // buttons.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMs = duration * 1000;
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused == false && isCanceled == false) {
                    // l is treated as milliseconds left, and integer division drops the fraction.
                    // For example, 54950 shows "54".
                    textView.setText(String.valueOf(l / 1000));
                    // l / 550 maps 55000 ms to 100, 27500 to 50 and 0 to 0, on a 0 to 100 scale.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    // A pause, leave or exit only sets flags, and this is where the running timer
                    // actually stops, within one 100 ms tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Guards against the timer ending after a pause or leave, which would otherwise
                // still whistle and navigate.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when they have never been saved.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity15 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only opens the exit confirmation and pauses. Leaving happens in the dialog's own
                // button.
                Pause_15.DialogCerrarRutina cuadroDialogoCerrarRutina = new Pause_15.DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before the share chooser opens, so the count doesn't run out while
                // another app is in front.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/" +
                        "apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only a paused screen resumes. Without this check, pressing continuar while
                // running would start a second timer alongside the first.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)){
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false before the new timer starts, or its first onTick would
                // cancel it at once.
                isCanceled = false; // Restablecer isCanceled a false
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced so that two timers can
                    // never tick and both run onFinish.
                    countDownTimer.cancel();
                }
                // The new length is only what was left, but progress still divides by duration *
                // 10. For example, resuming at 30000 ms shows a bar at 54, not back at 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused == false && isCanceled == false) {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish sequence as the first timer, so a change to one must also be
                        // made in the other.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag, and the running timer cancels itself on its next tick. The
                // announcement is spoken when voice is on.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the timer stops without running onFinish. Going back
                // speaks the previous exercise's name and opens MainActivity9. Unlike a finished
                // count, it uses finish(), so earlier activities stay in the task.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest of the count and opens MainActivity15 as a finished count would,
                // but without the whistle and with finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The gif restarts on every onStart whatever isPaused is, while the timer stays as the
        // flags left it.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly. It opens the exit dialog and pauses, without calling
        // super.onBackPressed.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Non-static so its buttons can set isCanceled, finish this activity and start others through
     * the enclosing Pause_15.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing by the icon, the back key or Continuar only dismisses, and the timer stays
            // paused until continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled makes sure the stopped timer can't navigate. The screen then
                    // finishes and Clase6Nivel1Entreno9 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * The bottom banner, assigned in onCreate. The lifecycle methods below check it for null
     * before using it.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device and is loaded before the listener is
        // attached. Both listener callbacks do nothing.
        AdRequest devAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(devAdRequest);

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
        // Forwards resume and pause to the banner so its state follows the activity's.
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
        // Cancels the current timer, including one made by continuar, so it can't run onFinish and
        // open MainActivity15 after this screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
