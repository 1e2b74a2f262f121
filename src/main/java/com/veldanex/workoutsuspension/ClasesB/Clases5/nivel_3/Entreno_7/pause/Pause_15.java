/*
 * Runs a pause screen before the next exercise. A 30 000 ms countdown drives a number and a
 * progress bar, and when it ends it can whistle and speak the next exercise name (following the
 * "pito" and "voz" settings), then opens MainActivity15 and closes this activity and those below
 * it with the same affinity. Pausing works through flags: buttons set isPaused or isCanceled, and
 * the running timer cancels itself on its next tick, leaving the last value it saw in
 * timeRemaining. The continue button builds a new timer from timeRemaining, so the elapsed time is
 * kept across a pause. The left and right buttons stop the countdown and go straight to
 * MainActivity9 or MainActivity15. The screen also shows the next exercise's GIF and name, and
 * offers a detail link, a share action, an info dialog, a banner ad and an exit dialog.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.Clase5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.DialogInfoClases5Nivel3Entreno7;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_7.workouts.MainActivity9;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    /**
     * Set to 30 in onCreate. It is used both to compute the timer length and as the divisor for
     * progress, so changing it rescales both.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Set by the info, detail, share, close, pause and back actions, and cleared only by the
     * continue button.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving through left, right or the exit dialog's Salir. Both timers check it so
     * that a leftover timer neither updates views nor navigates after the screen is left.
     */
    private boolean isCanceled = false;

    /**
     * Holds the last millisUntilFinished seen on an unpaused tick and is the starting length of
     * the resumed timer. It stays 0 until the first such tick.
     */
    private long timeRemaining;

    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * The name spoken when going back with the left button; it matches row 9 of the info dialog,
     * while ejercicioName matches row 10.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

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

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Stops the GIF and pauses before opening the list dialog. The timer then cancels itself
        // on its next tick, and only the continue button restarts it.
        final ImageView buttonInfo = (ImageView)findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel3Entreno7 dialogInstrucciones = new DialogInfoClases5Nivel3Entreno7(Pause_15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.trx_14);

        ejercicioName = getResources().getString(R.string.trx_22);
        ejercicioDesc = getResources().getString(R.string.trx_22);
        // The asset name is also passed to the detail screen, together with the video id.
        ejercicioGif = "trx_22.gif";
        ejercicioVideo = "llKOsz8iqDg";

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

        TextView title;
        title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        final GifImageView finalGifImageView = gifImageView;
        try {
            finalGifImageView.setBytes(IOUtils.toByteArray(getAssets().open(ejercicioGif)));
            finalGifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN replaces the icon's colour with colorRojo and keeps its transparency, so only
        // this indicator is drawn red.
        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView6 = (ImageView)findViewById(R.id.image);
        imageView6.setImageResource(R.drawable.clases_b_05);

        // Final copies so that the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before opening the detail screen so the countdown cannot finish and
                // navigate away while the detail is showing.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent2 = new Intent(Pause_15.this, DetailActivityClases.class);
                intent2.putExtra("titulo", titulo);
                intent2.putExtra("desc", desc);
                intent2.putExtra("gif", gif);
                intent2.putExtra("video", video);
                Pause_15.this.startActivity(intent2);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa;
        textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Both "pito" and "voz" default to true when the preference has never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String cd = "30";
        duration = Integer.parseInt(cd);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it shrinks toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic: 30 * 1000 = 30000 ms.
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer is never cancelled directly by the buttons. Instead it calls cancel()
                // on itself on the first tick after a flag is set.
                if(isPaused || isCanceled){
                    cancel();
                } else {

                    // Integer division floors the value: 29950 ms shows as 29, and the last second
                    // before finishing shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 30 the divisor is 300: 30000 ms gives 100, 15000 ms gives 50,
                    // and 299 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Guards against navigating if a flag was set after the last tick but before the
                // finish callback ran.
                if (isPaused || isCanceled) return;
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the left and right buttons, which call finish(), this also closes the
                // activities below this one that share its affinity.
                finishAffinity();

            }
        }.start();

//////////////////boton cerrar////////////////////////////////////////////////////////////////////////////////////////////

        final ImageView buttonCerrar;

        buttonCerrar = (ImageView)findViewById(R.id.buttonClose);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog only pauses. The timer resumes only through the continue button,
                // unless Salir is chosen.
                final Pause_15.DialogCerrarRutina dialogCerrarRutina = new Pause_15.DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//////////////////boton compartir////////////////////////////////////////////////////////////////////////////////////////

        final ImageView buttonShare;

        buttonShare = (ImageView)findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store listing through the system chooser; the screen stays
                // paused afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");

                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

////////////////////boton_continuar_rutina//////////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonContinuar;

        buttonContinuar=(ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored while the timer runs, so pressing it repeatedly cannot start parallel
                // timers.
                if (!isPaused) return;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The progress divisor still uses duration, so the bar continues from where it
                // stopped: 12000 ms remaining gives 12000 / 300 = 40.
                long START_TIME_IN_MILLIS = timeRemaining;

                // Cancels the previous timer first, so that at most one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(START_TIME_IN_MILLIS, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();

                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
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
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }

        });

//////////////////////////boton pausa//////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonPausa;

        buttonPausa=(ImageView) findViewById(R.id.pausa);

        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }

        });

///////////////////////boton left////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonLeft;

        buttonLeft=(ImageView) findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer cancel on its next tick and makes its
                // finish callback do nothing, so it cannot open MainActivity15 after this jump.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

///////////////////////boton right////////////////////////////////////////////////////////////////////////////////////

        ImageView buttonRight;

        buttonRight=(ImageView) findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown; it opens the same screen the finished timer
                // would, but through finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, regardless of isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // The default back behaviour is not invoked, so Back shows the exit dialog and pauses
        // instead of leaving.
        final Pause_15.DialogCerrarRutina dialogCerrarRutina = new Pause_15.DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown from the constructor, and callers discard the instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id. buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id. buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id. buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marking the countdown cancelled stops the old timer from firing its finish
                    // navigation after this screen is gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase5Nivel3Entreno7.class));
                }
            });

            // Only dismisses; isPaused stays true, so the countdown stays stopped until the
            // screen's own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks do nothing.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(Pause_15.DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume and pause to the banner so that it follows the activity
        // lifecycle.
        if (mBottomBanner != null) {mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the current timer so that no tick or finish callback runs against a destroyed
        // activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {mBottomBanner.destroy();
        }
    }

}
