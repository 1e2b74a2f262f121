/*
 * Runs a 40-second "get ready" countdown before an exercise, showing that exercise's title and
 * looping GIF, and then opens MainActivity8. The click handlers and the timer callbacks share the
 * isPaused, isCanceled and timeRemaining fields. Handlers only set the flags, and the running
 * timer cancels itself on its next tick. The continue button builds a fresh timer from
 * timeRemaining. The left and right buttons jump straight to MainActivity7 or MainActivity8. The
 * bottom banner ad is paused, resumed and destroyed with the activity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.Clase4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.DialogInfoClases4Nivel1Entreno6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_1.Entreno_6.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Created in onCreate before the countdown starts, because onFinish and the voice-enabled
     * buttons queue speech through it.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;

    /**
     * Set by every button that opens something over this screen, and by pause. The countdown only
     * notices it on its next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (left, right, or exit in the dialog), so that a pending
     * tick or finish cannot open MainActivity8 afterwards. Only the continue button clears it.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value a running tick saw. It is not updated once paused, so the
     * continue button restarts from this point rather than from the full duration.
     */
    private long timeRemaining = 0;
    /**
     * Countdown length in seconds. It is also the divisor base for the progress value, so it must
     * stay the full length even after a resume.
     */
    private int duration;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses the countdown before showing the info dialog. Closing that
        // dialog does not resume the countdown; the continue button is needed for that.
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno6 info_dialog = new DialogInfoClases4Nivel1Entreno6(Pause_8.this);
            }
        });

        // The z102 name is spoken only when going back with the left button. The z37 name is the
        // title, and it is announced both when the countdown ends and on the right button.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before it is handed to the view. If the asset
        // cannot be opened, the exception is swallowed, and the screen works without the
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView equipment = findViewById(R.id.ejer8);
        equipment.setImageResource(R.drawable.ic_ejercicios);
        equipment.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final local copies captured by the anonymous listener below. They hold the values
        // assigned just above.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout informacionDialog = findViewById(R.id.info);
        informacionDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys titulo, desc, gif and
                // video.
                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 40, so the countdown below runs for 40 * 1000 = 40000 ms.
        String durations = "40";
        duration = Integer.parseInt(durations);
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned upside down, so it drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts counting at once from 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer((long) this.duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds are shown by integer division, so 39950 ms displays as 39.
                    textView.setText(String.valueOf(l / 1000));
                    // Gives the percentage of the full duration still left. duration * 10 is 400
                    // here, so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = l;
                } else {
                    // Once paused or left, the timer cancels itself from its own tick.
                    // timeRemaining keeps the last running value for a later resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A finish that arrives after a pause or a cancel must not whistle or move on to
                // the next screen.
                if (isPaused || isCanceled) return;
                // The whistle and the voice each play only when their preference is on. A missing
                // preference counts as on.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it that share
                // its affinity, so going back from MainActivity8 cannot return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The countdown is paused through
                // the flag on the next line.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser. The
                // countdown stays paused afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView nextButton = findViewById(R.id.continuar);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the countdown is running, so a second press cannot start a
                // second timer.
                if (!isPaused) return;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels the previous timer before it is replaced, so the two cannot tick at the
                // same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the stored time but keeps dividing by the full duration. Resuming
                // at 25000 ms therefore puts the bar at 62, not back at 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(l / 1000));
                            int i = (int) (l / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                            final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                }.start();
            }
        });

        final ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        final ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets both flags, so the running timer stops on its next tick and cannot reach
                // onFinish after this screen has been left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                    // Goes back to MainActivity7. finish() removes only this screen from the
                    // stack.
                    final Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
        });

        final ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                    // Skips the rest of the countdown and opens the same MainActivity8 that the
                    // timer would reach. Here only this screen is finished, not the activities
                    // below it.
                    final Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the activity becomes visible, even if the countdown is paused.
        // The timer itself stays stopped until continue is pressed.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog and pauses, instead of closing the
        // screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device, loads it into the banner, and
     * attaches a listener with empty callbacks.
     */
    private void setUpBottomBanner() {
        // deviceId para recibir prueba de anuncios
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the adRequest into the mBottomBanner AdView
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
        // The null checks cover lifecycle calls that arrive while the banner field is still unset.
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
        // Cancels the countdown so that no tick or finish runs against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Crear cuadro de dialogo para salir de la rutina
    private class DialogCerrarRutina {
        /**
         * All of the work happens in the constructor, which builds, wires and shows the dialog.
         * The object itself keeps no state.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog. The countdown stays paused until the
            // screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cancel flag is set before leaving, so the paused timer can never fire
                    // onFinish. The activity is then finished, and Clase4Nivel1Entreno6 is
                    // started.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno6.class));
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
}
