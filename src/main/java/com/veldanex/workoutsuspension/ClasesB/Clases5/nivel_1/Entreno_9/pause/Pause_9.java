/*
 * Runs a timed rest screen inside a workout sequence. It shows an exercise name and its animated
 * GIF, counts down 55 seconds with a text readout and a progress bar, and then opens
 * MainActivity9. Most buttons share the isPaused and isCanceled flags. A running timer checks them
 * on each tick and cancels itself, so pausing only has to set a flag, and Continue builds a new
 * timer from timeRemaining. The left and right buttons jump to MainActivity8 or MainActivity9
 * early, and back or close opens a dialog that can leave the routine. Whistle and spoken cues
 * follow the "pito" and "voz" preferences.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.Clase5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.DialogInfoClases5Nivel1Entreno9;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity8;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_1.Entreno_9.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    /**
     * Set by every pause-like action. A timer that sees it true on a tick cancels itself, and its
     * onFinish returns without navigating.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving the screen (left, right, exit in the dialog), so no timer can still
     * navigate to MainActivity9 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. Continue restarts from this
     * value, so up to one 100 ms interval before a pause is counted again.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It also sets the progress scale through duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown on its next tick. The dialog does not
                // restart it, so only Continue resumes.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel1Entreno9 dialogInfo = new DialogInfoClases5Nivel1Entreno9(Pause_9.this);
            }
        });

        // ejercicio0Name is spoken when stepping back with the left button. ejercicioName is used
        // for the title, the detail screen and the cue when the rest ends.
        ejercicio0Name = getResources().getString(R.string.trx_06);
        ejercicioName = getResources().getString(R.string.trx_07);
        ejercicioDesc = getResources().getString(R.string.trx_07);
        ejercicioGif = "trx_07.gif";
        ejercicioVideo = "s-ImSgX1Fl4";

        // The shared layout has more exercise slots than this screen uses, so the five after
        // ejer10 are removed from the layout with GONE.
        ejer11 = ((ImageView) findViewById(R.id.ejer11));
        ejer11.setVisibility(View.GONE);
        ejer12 = ((ImageView) findViewById(R.id.ejer12));
        ejer12.setVisibility(View.GONE);
        ejer13 = ((ImageView) findViewById(R.id.ejer13));
        ejer13.setVisibility(View.GONE);
        ejer14 = ((ImageView) findViewById(R.id.ejer14));
        ejer14.setVisibility(View.GONE);
        ejer15 = ((ImageView) findViewById(R.id.ejer15));
        ejer15.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view. If reading
            // throws IOException, the view stays empty and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the drawable's own colors with colorRojo while keeping its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_05);

        // Final copies capture the exercise values as they are at this point, for use inside the
        // click listener below.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with four extras under the keys "titulo", "desc", "gif"
                // and "video". The countdown stays paused until Continue is pressed.
                Intent intent = new Intent(Pause_9.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 55, so the first timer runs 55 * 1000 = 55000 ms, ticking every 100 ms.
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar fills from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be set up before any initQueue call in the listeners and timer callbacks below.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing never stops the timer directly. The tick sees the flag and cancels,
                // leaving timeRemaining at its previous value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates. For example, 54950 ms shows "54" and 999 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Guards against navigating after a pause or cancel that landed between the last
                // tick and the end.
                if (isPaused || isCanceled) return;
                // Both preferences default to true when unset, so the whistle and the voice play
                // unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                Pause_9.this.startActivity(mainIntent);
                Pause_9.this.overridePendingTransition(0, 0);
                // Closes this activity together with those below it in the task that share its
                // affinity, so back from MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor shows the dialog immediately. The flag stops the countdown on
                // its next tick while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                // Sharing leaves the countdown paused, so the user resumes with Continue on
                // return.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Returns unless something has set isPaused. This keeps a second timer from
                    // being started while one is running.
                    if (!isPaused) return;
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(text);
                    }
                    // Both flags are cleared before the new timer starts, because its first tick
                    // would otherwise cancel it at once.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // The previous timer has usually already cancelled itself on a paused tick.
                    // Cancelling again guards the case where it has not ticked since the pause.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    countDownTimer = new CountDownTimer(timeRemaining, 100) {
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
                        // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            if (sharedPref.getBoolean("voz", true)) {
                                String text = ejercicioName;
                                ttsManager.initQueue(text);
                            }
                            // Same exit path as the first timer: reset the bar, open MainActivity9
                            // without an animation, and close this task's stack of this affinity.
                            progressBar.setProgress(0);
                            Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                            Pause_9.this.startActivity(mainIntent);
                            Pause_9.this.overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }
                        .start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag and stops the GIF. The running timer notices on its next
                // tick, within about 100 ms.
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
            public void onClick(View v) {
                // Both flags are set so the running timer neither keeps ticking nor navigates from
                // onFinish after this screen starts MainActivity8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, which matches the MainActivity8 target.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                {
                    Intent mainIntent = new Intent(Pause_9.this, MainActivity8.class);
                    Pause_9.this.startActivity(mainIntent);
                    Pause_9.this.overridePendingTransition(0, 0);
                    // Uses finish rather than finishAffinity, so activities below this one stay on
                    // the back stack.
                    Pause_9.this.finish();
                }
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity9, announcing
                // the same name the timer would at its end.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                {
                    Intent mainIntent = new Intent(Pause_9.this, MainActivity9.class);
                    Pause_9.this.startActivity(mainIntent);
                    Pause_9.this.overridePendingTransition(0, 0);
                    Pause_9.this.finish();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and whenever the screen becomes visible again, so the GIF restarts
        // even if a button stopped it. The countdown itself stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while hidden. The countdown is not affected by this.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not close the screen. It opens the exit dialog and
        // pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A helper whose constructor builds, wires and shows the exit dialog. No reference is needed
     * afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the two close buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            buttonSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks the screen as cancelled before finishing, so a timer whose
                            // onFinish is still pending returns instead of opening MainActivity9.
                            isCanceled = true;
                            dialog.dismiss();
                            finish();
                            // Starts Clase5Nivel1Entreno9 after finish has been requested on this
                            // activity. The new activity still launches because finish only takes
                            // effect later.
                            startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno9.class));
                        }
                    });
            buttonContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only closes the dialog. The countdown stays paused until the
                            // Continue button is pressed.
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before it is built.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder().addTestDevice(DEVICE_ID);
        AdRequest mAdsRequest = adRequestBuilder.build();
        mBottomBanner.loadAd(mAdsRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // The null check covers lifecycle calls made before onCreate assigned the banner.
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
        // Cancels the latest timer, since Continue replaces the field. This keeps onFinish from
        // starting MainActivity9 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            // Releases the ad view's resources once the activity is gone.
            mBottomBanner.destroy();
        }
    }

}
