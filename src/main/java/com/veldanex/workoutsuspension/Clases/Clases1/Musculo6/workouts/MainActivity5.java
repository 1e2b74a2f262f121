/*
 * Runs one timed exercise screen: the exercise title, an animated GIF read from the app assets, a
 * 40-second countdown with a progress bar, optional spoken cues and a bottom ad banner. Every
 * control communicates with the countdown only through the shared flags isPaused and isCanceled,
 * and each timer callback checks them and cancels itself on its next tick. timeRemaining is
 * rewritten on every active tick, so the continue button can build a fresh timer from where the
 * last one stopped. A natural finish and the right arrow both lead to Pause_6, and the left arrow
 * leads to Pause_5; each path finishes this activity.
 */
package com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo1.Clase1ActivityMusculo1;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.DialogInfoClasesM6NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_5;
import com.veldanex.workoutsuspension.Clases.Clases1.Musculo6.pause.Pause_6;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    // TagName
    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicioNext;

    // Variablen Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds. It becomes 40 in onCreate, is multiplied by 1000 for the
     * timer length and by 10 for the progress divisor.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It stays at the
     * field default of 0 until such a tick runs.
     */
    private long timeRemaining;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back. The running timer sees it on its next tick and
     * cancels itself. Only the continue button clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is being left (left, right, or exit in the close dialog). Together with
     * isPaused it blocks onFinish, so leaving never also triggers onCountdownFinish.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Sent with every banner request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner; // Banner Actividad

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so a rotation does not recreate the activity and restart the
        // countdown from 40.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        // Passed unchanged to the detail screen under the "video" extra.
        ejercicioVideo = "8DfxDglAL5Y";
        // Name of the following exercise, spoken when moving on to Pause_6.
        ejercicioNext = getResources().getString(R.string.z34);

        // Bild
        ImageView imageView = (ImageView) findViewById(R.id.image);
        int image = R.drawable.clases_01;
        imageView.setImageResource(image);

        // TagName
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif ASSET
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. If the asset
        // cannot be opened, the view stays empty and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // handle file not found
        }

        // Final copies, so the anonymous info listener can capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        int clase = R.drawable.ic_tool_8;
        ejer5.setImageResource(clase);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses first. On return onStart restarts the GIF, but
                // isPaused stays true, so the countdown waits for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity5.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        // Einstellungen
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed 40 seconds, giving a 40000 ms countdown below.
        duration = Integer.parseInt("40");

        // Info Dialog
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise the same way the pause button does.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClasesM6NoEquip(MainActivity5.this);
            }
        });

        // ----------------------- Anuncios Inicio --------------------------------------
        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        // ----------------------- Anuncios FIN --------------------------------------

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue only acts after something has set isPaused, which keeps a second timer
                // from being created on top of the running one.
                if (!isPaused) return;
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local shadows the duration field, which is why the progress formula below
                // reaches the field through MainActivity5.this.
                long duration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, in case its tick has not
                    // yet seen the pause.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is 40 * 10 = 400, the same scale as the first timer. For
                            // example, 20000 ms left gives progress 50.
                            int progress = (int) (millisUntilFinished / (MainActivity5.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // A finish that arrives after pause or cancel is ignored, so a stopped
                        // timer never moves to the next screen.
                        if (isPaused || isCanceled) return;
                        onCountdownFinish();
                    }
                }.start();
                // Speech is on unless the "voz" preference has been stored as false.
                if (sharedPref.getBoolean("voz", true)){
                    String fortfahren  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fortfahren);
                }
            }
        });

        // Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not touch the timer directly. It cancels itself on its next tick,
                // at most about 100 ms later, and timeRemaining keeps that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        //BOTON IZQUIERDA MAINACTIVITY
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer and blocks its onFinish before this activity
                // is replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_go_to = ejercicioName;
                    // The spoken cue names the current exercise again, because the left arrow goes
                    // back to its pause screen.
                    ttsManager.initQueue(sn_pause + sn_go_to);
                }
                // The left button goes to Pause_5 and the right button goes to Pause_6. Natural
                // completion also goes to Pause_6 through onCountdownFinish.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                // Finishing removes this screen from the back stack, so back from the pause screen
                // does not return here.
                finish();
            }
        });

        //BOTON DERECHA MAINACTIVITY
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_pause = getResources().getString(R.string.pausa);
                    String sn_go_to = ejercicioNext;
                    // The right arrow announces the next exercise, the same text onCountdownFinish
                    // speaks.
                    ttsManager.initQueue(sn_pause + sn_go_to);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Cerrar Rutina
        ImageView cerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the returned instance
                // is not needed.
                DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise and offers a plain-text message through the system
                // chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains toward the opposite end as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is created before the timer starts because onCountdownFinish uses it. The click
        // listeners that also use it can only fire after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms. The onTick below captures this local, not the field.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // 40000 / 100 = 400. So 40000 ms left shows 100, 10000 ms shows 25, and the
                    // seconds label shows 10.
                    int progress = (int) (millisUntilFinished / (duration / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                if (isPaused || isCanceled) return;
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    // Back asks whether to close the routine
    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It pauses and asks whether to close the routine.
        DialogCerrarRutina cerrar = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Boton Cerrar Rutina Workout
    private class DialogCerrarRutina {

        /**
         * Each use creates a new Dialog bound to this activity. Its buttons act on the outer
         * activity's flags and lifecycle.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog without changing the flags, so the
            // exercise stays paused.
            dialog.setCancelable(true);
            // The window background is made transparent, so only the layout's own drawing shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salida = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the countdown paused until the main continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });
            salida.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit sets isCanceled, which stops the countdown on its next tick. The dialog
                    // is then dismissed and this activity finishes.
                    isCanceled = true;
                    Intent intent = new Intent(getApplicationContext(), Clase1ActivityMusculo1.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Like the close icon, this only dismisses. Resuming still needs the continue
                    // control on the screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Intervaltimer
    private void onCountdownFinish() {
        // The last tick can leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle plays unless the "pito" preference is stored as false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String siguiente = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(siguiente + ejercicio);
        }
        // A natural finish always leads to Pause_6, the same target as the right arrow.
        startActivity(new Intent(this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // ----------------------- Anuncios Inicio --------------------------------------
    private void setUpBottomBanner() {
        // The request carries the test device id from DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and its callbacks do nothing.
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
        // The banner is paused and resumed with the activity so it follows the screen's
        // visibility.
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
        // The countdown is cancelled on destroy, together with releasing the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // ----------------------- Anuncios FIN --------------------------------------
}
