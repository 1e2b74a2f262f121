package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.Clase6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.DialogInfoClases6Nivel2Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown between two exercises. It counts down 35 seconds and then opens MainActivity4.
 * The left button goes back to MainActivity3, and the right button skips ahead to MainActivity4 at
 * once.
 */
public class Pause_4 extends AppCompatActivity {

    /* Deklaration verschiedener "Spezialitäten" */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path and cleared only by the continue button. isCanceled is set only by
     * the paths that leave this screen (left, right, exit in the close dialog).
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private GifImageView gifImageView;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /* Deklaration der Variablen relativ zu den Übungen */

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity, which would run
        // onCreate again and start a fresh 35-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        /*  Pfeil für Dialogbox mit detaillierten Informationen */

        ImageView buttonComoHacerLo = findViewById(R.id.buttonInfoClases);
        buttonComoHacerLo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info, details, share, close and back all pause the same way: they stop the GIF
                // and set isPaused, and only the continue button resumes.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno7(Pause_4.this);
            }
        });

        /* Für jede Übung die relevanten Informationen */

        ejercicio0Name = getResources().getString(R.string.trx_07);
        ejercicioName = getResources().getString(R.string.trx_03);
        ejercicioDesc = getResources().getString(R.string.trx_03);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "trx_03.gif";
        ejercicioVideo = "71elshiqis0";

        /* Ausblenden der nicht benötigten Kugeln (ejer11 bis ejer15) */

        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // Hidden markers take no space in the layout, so the remaining ones close up.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        /* Setzen des Textes für das Label auf die aktuelle Übung */

        TextView Ejercicio = (TextView) findViewById(R.id.titulo);
        Ejercicio.setText(ejercicioName);

        /* Installation des GIF */

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset is missing or cannot be read, the IOException is swallowed and the view
        // stays without an animation. The stream is never closed.
        try {
            // Open the GIF file
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            // Read the file
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Set the GIF file
            gifImageView.setBytes(bytes);
            // Start the Animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        /* Markierung der aktuellen Übung (Symbol in Rot) */

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        // The third marker shows which position this pause holds in the sequence. Markers 11 to 15
        // are hidden above, so only the first ten positions are shown.
        ejer4 .setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's own shape red and leaves its transparent areas untouched.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        /* Bild der Kategorie */

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        /* Zusammenfassung über das Training */

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActivityClases.class);
                // These extra keys must match what DetailActivityClases reads. Renaming a key here
                // needs the same change there.
                intent.putExtra( "titulo", titu);
                intent.putExtra( "desc", des);
                intent.putExtra( "gif", g);
                intent.putExtra( "video", v);
                startActivity(intent);
            }
        });

        /* Implementierung der Banneranzeige in der unteren Leiste */

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        /* Setzen Sie den Text auf "sich vorbereiten", bevor Sie mit dem Trainingstimer beginnen */

        TextView Preparate = (TextView) findViewById(R.id.textPausa);
        Preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length of the rest period in seconds. It is used both for the total countdown in
        // milliseconds and as the divisor for the progress percentage.
        duration = Integer.parseInt("35");

        /* Umkehrung der Kreisrichtung der Animation  */

        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes the circular progress drain in the other direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        /* Initialisieren des Sprachmanagers (d. h. TTS) */

        ttsManager = new TTSManager();
        // TTS is set up before the countdown starts, because onFinish and several buttons queue
        // speech through it.
        ttsManager.init(this);

        /* Bereiten Sie einen 35-Sekunden-Countdown mit Zeitintervall vor */

        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                // Every pause path only sets a flag and the next tick, within 100 ms, cancels the
                // timer. timeRemaining then keeps the last value seen before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the label, so 34999 ms shows "34" and the last
                    // second shows "0".
                    textView.setText("" + (millisUntilFinished / 1000));
                    // Progress is a percentage of the full duration: millis / (duration*10) maps
                    // 35000 ms to 100 and 17500 ms to 50. This assumes the progress bar's max is
                    // 100 and that duration stays above zero, since zero would divide by zero.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only ticks update timeRemaining, so a resume starts from the last tick
                    // value. If it paused before the first tick, timeRemaining is still 0 and the
                    // resumed countdown ends at once.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A countdown that was paused or cancelled does nothing when it ends. Only a new
                // timer built by the continue button can still move on.
                if (isPaused || isCanceled) return;
                // "pito" and "voz" default to true, so sound and speech are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // When the rest period ends, the exercise shown on this screen is announced,
                    // because it is the next exercise to be done.
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                // A zero transition makes the switch to the next screen instant.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and every activity below it in the same
                // task, so after the countdown MainActivity4 is the only screen left. The left and
                // right buttons call only finish() and keep the back stack.
                finishAffinity();
            }

        }.start();

        /* Pfeil für Dialogbox mit Optionen*/

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the pause flag is set. Either order works, because
                // the timer only reads the flag on its next tick.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /* Teilen der App, das Training wird pausiert */

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /* Fortsetzen der Vorbereitung auf das nächste Training */

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is ignored unless a pause path has run. Without this check, each tap
                // would build a second countdown from timeRemaining.
                if (!isPaused) return;

                /* Wenn das Trainingsprofil die Sprache ist, kommunizieren Sie Fortfahren */
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false, or the new timer's first tick would cancel it again.
                isCanceled = false;

                /* Wiederaufnahme des Countdowns ab dem Moment des Stopps */

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced, so that only one countdown
                    // updates timeRemaining and can reach onFinish.
                    countDownTimer.cancel();
                }
                // Resumes from the last tick value, not from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Same percentage as the first timer. It divides by the full duration,
                            // not by timeRemaining, so the bar carries on from where it stopped
                            // instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Copy of the first timer's onFinish. A change to either one has to be
                        // made in both.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioSiguiente = ejercicioName;
                            ttsManager.initQueue(ejercicioSiguiente);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /* Pause-Symbol: hält die Vorbereitung auf das nächste Training an */

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer sees it on its next tick and
                // cancels itself.
                isPaused = true;

                /* Wenn das Trainingsprofil die Sprache ist, kommunizieren Sie eine PAUSE */

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        /* Zurück zum vorherigen Training */

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick and cannot
                // start MainActivity4 after this screen has moved to MainActivity3.
                isPaused = true;
                isCanceled = true;

                /* Wenn das Trainingsprofil die Sprache ist, wird die vorherige Übung angesagt */

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back announces the previous exercise, not the one shown here.
                    final String ejercicioAnterior = ejercicio0Name;
                    ttsManager.initQueue(ejercicioAnterior);
                }
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() leaves the activities below this one in place, unlike
                // finishAffinity() in onFinish.
                finish();
            }
        });

        /* Weiter zum nächsten Training */

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags stop the countdown's own onFinish from opening MainActivity4 a second
                // time after this manual skip.
                isPaused = true;
                isCanceled = true;

                /* Wenn das Trainingsprofil die Sprache ist, wird die nächste Übung angesagt */

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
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
        // The GIF is restarted whenever the activity becomes visible again, even if the countdown
        // is still paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops only the animation. The countdown keeps running in the
        // background unless one of the pause flags has been set.
        gifImageView.stopAnimation();
    }

    /* Dialog zum Beenden der Routine */

    private class DialogCerrarRutina {
        /**
         * Building this object shows the dialog at once. No reference is kept, so each call opens
         * a new dialog.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog without resuming. The countdown stays
            // paused until the screen's continue button is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog does not resume the countdown. isPaused stays set.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before this activity finishes. finish() only
                    // schedules the activity to close, and the Intent is built afterwards from the
                    // application context, which still works.
                    isCanceled = true;
                    dialog.dismiss();
                    Pause_4.this.finish();
                    // Exiting returns to the Clase6Nivel2Entreno7 screen. isCanceled keeps the
                    // stopped countdown from moving on to MainActivity4.
                    Intent intent = new Intent (getApplicationContext(), Clase6Nivel2Entreno7.class);
                    startActivity(intent);
                    }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses the dialog. The countdown stays
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /* Die Zurück-Taste öffnet den Dialog zum Beenden der Routine */

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen. It pauses the countdown and asks for
        // confirmation through the close dialog.
        new DialogCerrarRutina(this);
        // Back is treated like the close button, so an accidental press pauses the countdown
        // instead of leaving the screen.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* Banner App-Leiste, ganz unten */
    private void setUpBottomBanner() {
        // The builder registers a fixed test device ID, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner behaves the same with or without this listener.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });

    }

    /* Fortsetzung der Implementierung von Banner bis zum Schließen der App	 */

    @Override
    public void onResume() {
        super.onResume();
        // The banner is checked for null because these lifecycle methods could run before onCreate
        // has assigned it.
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
        // The countdown still referenced here is cancelled when the screen is destroyed. A timer
        // replaced by the continue button was already cancelled at that point.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
