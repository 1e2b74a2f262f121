/*
 * Runs a 40-second rest countdown before the exercise whose name, description, GIF asset and video
 * id are set in onCreate, and then opens MainActivity11. The screen shows the title, a GIF read
 * from assets, a bottom banner, and a timer text with a rotated progress bar that are refreshed
 * every 100 ms. Pause, info, share, close and back only set isPaused. The running timer sees that
 * flag on its next tick and cancels itself, while timeRemaining keeps the last value so the
 * continue button can start a new timer from that point. Left, right and the exit dialog also set
 * isCanceled before leaving, and the interstitial loaded at create time is shown on exit.
 */
package com.veldanex.workoutsuspension.Clases.Clases13.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Clases13.Clase13Activity;
import com.veldanex.workoutsuspension.Clases.Clases13.DialogInfoClases13NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity11;
import com.veldanex.workoutsuspension.Clases.Clases13.workouts.MainActivity10;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    private AdView mBottomBanner; //BANNER
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to both ad request builders so this device is marked as a test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * All are filled once in onCreate. ejercicio0Name is only spoken by the left button. The other
     * four are shown on screen or sent to the detail screen.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    private TextView textView;
    /**
     * Rest length in seconds. It is also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Set by every control that interrupts the rest and cleared only by the continue button. Both
     * timers read it in onTick and onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when this screen is left through left, right or the exit dialog, so a timer that is
     * still alive neither updates views nor starts the next activity.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last unpaused tick, and the start value for the timer built by
     * continue. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;  //tiempo restante


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //DATA:
        ejercicio0Name = getResources().getString(R.string.z100);

        ejercicioName = getResources().getString(R.string.z101);
        ejercicioDesc = getResources().getString(R.string.Desc_z101);
        ejercicioGif = "z101.gif";
        // Sent unchanged to DetailActivityClases as the "video" extra.
        ejercicioVideo = "zZxMxLtjVgI";

        //TITULO:

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF:

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it goes to the view. On IOException the GIF
        // view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //IMAGEN:

        ImageView imageView0 = (ImageView) findViewById(R.id.ejer11);
        imageView0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the red colour,
        // marking this exercise in the row of icons.
        imageView0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_13);

        //DATA INFO DETALLE EJERCICIO

        final String titulo_detalle = ejercicioName;
        final String desc_detalle = ejercicioDesc;
        final String gif_detalle = ejercicioGif;
        final String video_detalle = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Stops the GIF and pauses the countdown, then opens the detail screen with the four final
        // copies above. The countdown stays paused after returning until continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_11.this, DetailActivityClases.class);
                i.putExtra("titulo", titulo_detalle);
                i.putExtra("desc", desc_detalle);
                i.putExtra("gif", gif_detalle);
                i.putExtra("video", video_detalle);
                startActivity(i);
            }
        });

        //BANNER:

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner view must be looked up first, because setUpBottomBanner loads into
        // mBottomBanner.
        setUpBottomBanner();

        //TEXT:

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        //TEMPORIZADOR:

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed value, so duration is always 40 seconds here.
        String temp = "40";

        duration = Integer.parseInt(temp);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side, so the fill shrinks toward
        // that side as time runs out.
        progressBar.setRotation(180f); //Rotación de la ProgressBar

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before any listener or timer can call initQueue.
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, computed in int arithmetic before widening to long.
        long timeInMillis = (duration * 1000);

        //INFO:

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Pauses the countdown and creates the info dialog with this activity. No reference to the
        // dialog is kept.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases13NoEquip dialogNonEquip = new DialogInfoClases13NoEquip(Pause_11.this);

            }
        });

        //CUENTA ATRAS:

        countDownTimer = new CountDownTimer(timeInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing does not stop the timer directly. The first tick that sees a flag
                // cancels it, so the timer stops within about one interval.
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, for example 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms gives 50
                    // and 300 ms gives 0, so progress is the percent of rest left.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // Saved so continue can restart from this point.
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Returning here keeps a paused or left screen from whistling, speaking or opening
                // the next exercise.
                if (isPaused || isCanceled) return;

                // Whistle and voice are both on when the preference has never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String textoLeidoEjercicio = ejercicioName;

                    ttsManager.initQueue(textoLeidoEjercicio);
                }

                // Clears the bar because the last tick can leave it above 0.
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and the activities below it in the task that share its
                // affinity, so MainActivity11 is left as the current screen.
                finishAffinity();

            }
        }.start();

        //CERRAR RUTINA:

        ImageView buttonSalir = findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses. Dismissing the dialog does not resume.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        //COMPARTIR:

        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Pauses before handing a plain-text link to the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR:

        ImageView continuar = (ImageView)findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a paused countdown can be resumed, so a second press while the timer runs
                // has no effect.
                if (!isPaused) return;
                // Announces the restart with the sn_weiter string when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {

                    String textoLeido = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(textoLeido);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long timeRemainingInMillis = timeRemaining;

                // Cancels the old timer so it can no longer tick even if a flag is cleared before
                // its next callback.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved milliseconds but keeps the same divisor, so
                // the bar continues from where it stopped. For example, 18000 ms gives 18000 / 400
                // = 45. If the pause came before any tick, timeRemaining is 0.
                countDownTimer = new CountDownTimer(timeRemainingInMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoLeidoEjercicio = ejercicioName;
                            ttsManager.initQueue(textoLeidoEjercicio);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //PAUSE:

        ImageView pausa = (ImageView)findViewById(R.id.pausa);

        // Stops the GIF and the countdown without leaving the screen, and announces the pause.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textoLeido = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textoLeido);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);

        // Sets both flags so the timer cancels and its onFinish does nothing, then speaks
        // ejercicio0Name and opens MainActivity10. Only this activity is finished here, unlike the
        // finishAffinity call used when the countdown ends.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textoLeidoEjercicio = ejercicio0Name;

                    ttsManager.initQueue(textoLeidoEjercicio);
                }

                Intent i = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);

        // Skips the rest of the countdown and goes straight to MainActivity11, the same target the
        // countdown itself reaches.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String textoLeidoEjercicio = ejercicioName;

                    ttsManager.initQueue(textoLeidoEjercicio);
                }

                Intent i = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BANNER INTERSTICIAL:

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Ad unit id for the interstitial shown when the routine is exited.
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close, so a later show has content.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load happens at creation, so an ad can be ready by the time the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is not visible.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back is replaced by the exit dialog and a pause, so back alone does not leave the
        // screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    //CERRAR RUTINA DIALOG:

    private class DialogCerrarRutina {

        /**
         * The constructor builds the dialog and shows it. Callers keep no reference, so the dialog
         * is reached only through its own buttons.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it. isPaused stays true either
            // way.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closes the dialog only. The countdown stays paused until continue is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The countdown is stopped and this screen closes, so back does not return to it.
                    startActivity(new Intent(getApplicationContext(), Clase13Activity.class));
                    // Shows the interstitial after the activity for the class screen has been
                    // started.
                    mInterstitialAd.show(); //mostrar banner interstical al salir
                    // Makes the still-running or paused timer cancel on its next tick and skip
                    // onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Same as the close icon: it dismisses the dialog and does not resume the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //BANNER OBB: INTERSTICIAL

    private void requestNewInterstitial() {
        //LOAD BANNER INTERSTICIAL
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Requests an interstitial with the test-device mark. It runs at create time and again
        // after each close.
        mInterstitialAd.loadAd(adRequest);

    }

    //BANNER OBB: BOTTOM

    private void setUpBottomBanner() {
        //AÑADIMOS EL IDENTIFICADOR DEL DISPOSITIVO EN EL QUE PROBAMOS
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the bottom banner once. The listener callbacks below are empty.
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
        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is paused.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so no tick or finish runs after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
