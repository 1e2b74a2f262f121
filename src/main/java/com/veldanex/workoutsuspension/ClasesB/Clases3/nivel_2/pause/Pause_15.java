/*
 * Runs a 25-second rest screen that shows the next exercise's title and looping GIF, a seconds
 * countdown and a reversed progress bar. The pause, info, share, close and back actions set
 * isPaused, so the timer cancels itself on its next tick while timeRemaining keeps the last
 * remaining time. The continue icon then starts a new timer from that value. When a timer
 * finishes, it may whistle and speak according to the "pito" and "voz" preferences, then opens
 * MainActivity15 and calls finishAffinity. The left and right icons set isCanceled and jump
 * straight to MainActivity7 or MainActivity15.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.DialogInfoClases3Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity15;
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused makes the running timer cancel itself on its next tick and makes onFinish return
     * early. Continue acts only while it is true.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * isCanceled is set by left, right and the exit button. Like isPaused, it stops ticks and
     * suppresses onFinish, and only continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; continue restarts from this value, so it can trail
     * the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;

    /**
     * ejercicio0Name names the previous exercise and is spoken by the left icon. The other fields
     * describe the upcoming exercise and are passed to DetailActivityClases.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info pauses before opening the dialog. Closing that dialog does not resume; the continue
        // icon must be tapped.
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases3Nivel2 dialog = new DialogInfoClases3Nivel2(Pause_15.this);
            }
        });

        // trx_05 and trx_06 are rows seven and eight of DialogInfoClases3Nivel2, which matches
        // ejer8 being highlighted and ejer9 to ejer15 being hidden below. The description reuses
        // the title string.
        ejercicio0Name = getResources().getString(R.string.trx_05);
        ejercicioName = getResources().getString(R.string.trx_06);
        ejercicioDesc = getResources().getString(R.string.trx_06);
        ejercicioGif = "trx_06.gif";
        // This value is only forwarded as the "video" extra when the info layout is tapped.
        ejercicioVideo = "k7OD8v9VTC8";
        final TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the view stays empty, and the later startAnimation and
        // stopAnimation calls still run on it.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // SRC_IN paints colorRojo over the icon's opaque pixels, marking position eight of the
        // routine.
        final ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        final LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The extra keys "titulo", "desc", "gif" and "video" must match what
                // DetailActivityClases reads.
                Intent intent = new Intent(Pause_15.this, DetailActivityClases.class);
                intent.putExtra("titulo", ejercicioName);
                intent.putExtra("desc", ejercicioDesc);
                intent.putExtra("gif", ejercicioGif);
                intent.putExtra("video", ejercicioVideo);
                startActivity(intent);
            }
        });

        // The layout has fifteen step icons and this routine has eight, so positions nine to
        // fifteen are hidden.
        final ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        final ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        final ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        final ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        final ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        final ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        // The field must be assigned before setUpBottomBanner, which loads the ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView pausa = (TextView)findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);
        // Rest length in seconds, parsed from a literal. The timer length and the progress formula
        // both derive from it.
        duration = Integer.parseInt("25");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTSManager is initialised before the timer and listeners, all of which may call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 25 * 1000 gives 25,000 ms. The timer below ticks every 100 ms.
        long milliSecs = duration * 1000;

        // Continue does nothing while the countdown runs, so only one timer counts down.
        countDownTimer = new CountDownTimer(milliSecs, 100) {
            // The code treats l as the milliseconds left. The label truncates, so 24,950 shows 24.
            // Progress is l / 250: 25,000 gives 100, 12,500 gives 50, and it approaches 0 at the
            // end. Once a flag is set, the tick cancels instead and timeRemaining keeps its
            // previous value.
            public void onTick(long l) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int value = (int) (l / (duration*10));
                    progressBar.setProgress(value);
                    timeRemaining = l;
                }
            }
            // The guard stops a finish that arrives after a pause or cancel. Both preferences
            // default to true when unset. finishAffinity also finishes the activities beneath this
            // one in the task, so going back from MainActivity15 won't land here.
            public void onFinish() {
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        // The dialog opens first and the pause follows; the countdown stops on its next tick while
        // the dialog is showing.
        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the chooser opens stops the countdown from expiring and
                // navigating away while the user picks a target.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                // Both flags must be false before the new timer starts; otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;
                // The old timer may not have ticked since the pause and so may still be live.
                // Cancelling it here leaves only the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    // Progress is still measured against the full 25 seconds, so resuming at
                    // 10,000 ms shows 40, not 100.
                    public void onTick(long l) {
                        if (isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int value = (int) (l / (duration*10));
                            progressBar.setProgress(value);
                            timeRemaining = l;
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
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer stops within one 100 ms tick. The spoken pause text depends on the
                // "voz" preference.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags means the running timer neither keeps ticking nor fires
                // onFinish after leaving. The icon announces the previous exercise, opens
                // MainActivity7, and finishes only this activity, unlike the finishAffinity in
                // onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioActual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioActual);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: it announces the upcoming exercise and opens
                // MainActivity15 directly.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }
            Intent intent = new Intent(Pause_15.this, MainActivity15.class);
            startActivity(intent);
            overridePendingTransition(0,0);
                finish();
            }
        });
    }

    /**
     * A non-static inner class, so its buttons can set the outer isCanceled and call finish and
     * startActivity on this activity.
     */
    private class DialogCerrarRutina {
        //constructor
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;
            buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss. isPaused stays true, so the countdown
            // stays stopped until the continue icon is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // isCanceled keeps the stopped timer inert. This screen then finishes and
                    // Clase3ActivityNivel_2 opens.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase3ActivityNivel_2.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){

                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Restarts the GIF whenever the screen becomes visible again, such as after
     * DetailActivityClases. It does not resume the countdown.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
    }

    /**
     * Only the animation stops here; the timer state and flags stay as they are.
     */
    @Override
    protected void onStop(){
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog and pauses. super is not called, so back never closes this screen
     * on its own.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /***** BANNER-ADS ADITIONAL METHODS *****/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * The listener callbacks are empty, so whether an ad loads or closes has no effect on the
     * screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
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
        // Keeps the banner in step with the activity lifecycle. The null check covers the case
        // where the banner was not found.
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

    @Override
    public void onDestroy() {
        // Cancelling the timer here stops a countdown left running from opening MainActivity15
        // after this screen is gone.
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
