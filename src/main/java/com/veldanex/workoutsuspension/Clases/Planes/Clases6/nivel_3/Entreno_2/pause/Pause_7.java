/*
 * Runs a 45-second rest countdown between two exercises, showing the upcoming exercise's name and
 * looping GIF, then whistles and/or speaks its name and opens MainActivity7. All timing state
 * lives in three fields shared by every click handler and both timer instances: isPaused and
 * isCanceled stop ticks and finishes, and timeRemaining records the last ticked value so a paused
 * countdown can be rebuilt from that point. Pause, info, share, close and back only set isPaused,
 * and only the continue button clears it and starts a replacement timer. The arrows and the close
 * dialog set isCanceled and leave for MainActivity6, MainActivity7 or the plan screen.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.Clase6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.DialogInfoClases6Nivel3Entreno2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity6;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_3.Entreno_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    // Test device id for ad requests
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    private AdView mBottomBanner;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private SharedPreferences sharedPref;

    /**
     * When true, the next tick of the active timer cancels it and onFinish does nothing. Every
     * handler that interrupts the screen sets it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the screen is being left by the arrows or the dialog's exit button, so a late tick
     * or finish cannot also navigate.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick, updated at most every 100 ms. Continue
     * restarts from this value, so up to one interval of time can be repeated after a pause.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FORZAR LA ORIENTACION VERTICAL
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening exercise info pauses the countdown and builds the info dialog with this activity
        // as its context.
        final ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno2 dialog = new DialogInfoClases6Nivel3Entreno2(Pause_7.this);
            }
        });

        // ejercicio0Name is the previous exercise's name and is spoken only when the left arrow
        // returns to MainActivity6. The other strings describe the exercise shown here and started
        // next.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif =  "z102.gif";
        ejercicioVideo =  "qWGC6RQJqGk";

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory. If the asset cannot be opened, the
        // exception is swallowed and the screen shows no animation, while the countdown still
        // runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Do nothing
        }

        // Tints the seventh position indicator red. The slots from 11 to 15 are hidden further
        // down, since the shared layout has more slots than this plan uses.
        final ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        final ImageView ejercicio = (ImageView) findViewById(R.id.image);
        ejercicio.setImageResource(R.drawable.clases_06);

        // Final copies are needed because the anonymous listener captures them. They become the
        // extras DetailActivityClases reads under "titulo", "desc", "gif" and "video".
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout initClicked = (LinearLayout) findViewById(R.id.info);

        initClicked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_7.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        ImageView i11 =  findViewById(R.id.ejer11);
        i11.setVisibility(View.GONE);

        ImageView i12 =  findViewById(R.id.ejer12);
        i12.setVisibility(View.GONE);

        ImageView i13 =  findViewById(R.id.ejer13);
        i13.setVisibility(View.GONE);

        ImageView i14 =  findViewById(R.id.ejer14);
        i14.setVisibility(View.GONE);

        ImageView i15 =  findViewById(R.id.ejer15);
        i15.setVisibility(View.GONE);

        //---- PUBLICIDAD ----
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        //RECUPERAR SHARE PREFERENCES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds. Both the initial timer length and the progress scaling in every
        // tick derive from it.
        duration = Integer.parseInt("45");
        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Initialize Text To Speech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 × 1000 = 45000 ms, ticking every 100 ms, so the label and bar update about ten times
        // a second.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick( long millisUntilFinished ) {
                // Pausing never cancels the timer directly. The first tick after isPaused or
                // isCanceled is set cancels it from inside, leaving timeRemaining at the previous
                // tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales remaining time to a 0–100 range: 45000 / (45 × 10) = 100 at the
                    // start, 22500 / 450 = 50 halfway, and 0 near the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against a finish arriving after a pause or exit, which would otherwise
                // open the next exercise.
                if (isPaused || isCanceled) return;

                // "pito" and "voz" are preference switches that default to on when never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                progressBar.setProgress(0);
                Intent cambiar = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(cambiar);
                overridePendingTransition(0, 0);
                // finishAffinity, unlike the arrows' finish, also closes the other activities of
                // this task below this one, so the next exercise starts without earlier screens
                // behind it.
                finishAffinity();

            }
        }.start();

        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Closing pauses first and asks for confirmation in DialogCerrarRutina. Nothing
                // leaves the screen until the dialog's exit button is pressed.
                DialogCerrarRutina dr = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown and sends a fixed plain-text message through the
                // system chooser. The user must press continue afterwards to resume.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {
                // Ignored unless paused, so repeated presses while counting cannot stack timers.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The replacement timer starts from the saved remaining time. For example, a pause
                // at 12340 ms restarts at 12340, showing "12" with progress 12340 / 450 = 27.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick( long millisUntilFinished ) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration rather than by the new shorter length keeps the
                            // bar on the same 0–100 scale, so it resumes where it stopped instead
                            // of jumping back to full.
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
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }

                        progressBar.setProgress(0);
                        Intent cambiar = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(cambiar);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only stops the animation, sets the flag and optionally announces the
                // pause. The running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }

            }
        });

        final ImageView ejerAnterior = findViewById(R.id.left);
        ejerAnterior.setOnClickListener(new View.OnClickListener() {
            public void onClick( View v ) {

                // Both flags are set before navigating so the current timer cancels at its next
                // tick and any pending finish is ignored. The voice announces the previous
                // exercise being returned to.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue(nombre);
                }

                Intent cambiar = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(cambiar);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        final ImageView ejerSiguiente = findViewById(R.id.right);
        ejerSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the countdown and opens the next exercise at once, announcing
                // its name. finish() closes only this screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }

                Intent cambiar = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(cambiar);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Ties the GIF animation to visibility. It restarts whenever the screen returns to the
        // foreground, even while the countdown is paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: it pauses and shows the same confirmation dialog as the
        // close button.
        DialogCerrarRutina dr = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {

        // Builds a banner request registered with the test-device id, then loads it into the
        // bottom AdView. The listener callbacks are empty.
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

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
        // Banner pause, resume and destroy follow the activity lifecycle. The null checks cover
        // callbacks that run before onCreate assigned the banner.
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
        // Cancelling here stops the countdown so it does not keep ticking after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Callers keep no
     * reference, and its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir   = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    // Exiting marks the countdown canceled, closes this screen and returns to the
                    // plan's Clase6Nivel3Entreno2 screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));
                }
            });

            // Both dismiss buttons only close the dialog. isPaused stays true, so the countdown
            // stays stopped until the continue button on the main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
