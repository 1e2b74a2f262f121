/*
 * Runs a 45-second rest countdown before exercise 14 of this routine. The screen shows that
 * exercise's name, GIF and position marker, plus a bottom ad banner. When the countdown ends, it
 * can whistle and speak the name, then opens MainActivity14 and clears the task. Click handlers
 * and timer callbacks share isPaused, isCanceled and timeRemaining. A pausing action sets
 * isPaused, and the running timer cancels itself on its next tick. Continue then builds a new
 * timer from the last timeRemaining. The arrows jump at once to MainActivity13 or MainActivity14.
 * Close and back open a confirm dialog that can exit to Clase4Nivel1Entreno1.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.Clase4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.DialogInfoClases4Nivel1Entreno1;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity13;
import com.veldanex.workoutsuspension.ClasesB.Clases4.nivel_1.Entreno_1.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends  AppCompatActivity {

    // ADMOB VARIABLES
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    //////////////////////////////
    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest. Each timer checks it on every tick and in
     * onFinish. Continue acts only while it is true, and clears it.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set only when leaving the screen, by the arrows or the dialog's Exit button. Both timers
     * treat it like isPaused, and Continue resets it to false.
     */
    private boolean isCanceled = false;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. The first timer runs for duration*1000 ms and uses duration*10 as
     * the divisor that turns remaining milliseconds into a progress value.
     */
    private int duration;
    /**
     * The millisUntilFinished from the last tick that ran unpaused. Continue restarts from this
     * value. It stays 0 until the first such tick, so a Continue pressed before any tick builds a
     * 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * ejercicio0Name (trx_12) is spoken when the left arrow goes back to MainActivity13.
     * ejercicioName (trx_13) is spoken on finish and on the right arrow.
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

        ImageView dialogInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown. Nothing resumes
                // it when the dialog closes, so the user must press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno1(Pause_14.this);
            }
        });



        ejercicio0Name = getResources().getString(R.string.trx_12);

        ejercicioName = getResources().getString(R.string.trx_13);
        // The description extra reuses the same trx_13 string as the title.
        ejercicioDesc = getResources().getString(R.string.trx_13);
        ejercicioGif = "trx_13.gif";
        ejercicioVideo = "q9oUsnOHtME";



        //SHOW SELECTED EXERCISE NAME////////////////////////////////////////////////////////
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ////////////////////////////////////////////////////

        //SHOW CURRENT EXERCISE POSITION
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // Marks this exercise's slot (ejer14) in the progress row. SRC_IN keeps the icon's shape
        // and replaces its colour with colorRojo.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //SHOW SELECTED EXERCISE GIF - GIFIMAGEVIEW/////////////////////////////////////////////////////
        // Requires the GIF name with extension as parameter. PUT THE GIF FILE IN THE ASSETS DIRECTORY.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex) {}
        /////////////////////////////////////////////////////////////////////////////////////////////

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);


        // ABRIMOS LA ACTIVITY DETAIL ACTIVITY PARA EL EJERCICIO SELECCIONADO
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;



        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen is opened with the countdown paused. On return, the rest stays
                // stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////

        //////////////////////////////////////////////////////////////////////////////////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Must follow the findViewById above, because it loads the ad into mBottomBanner.
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sTimer = "45";
        // "45" parses to 45, so the first timer gets 45,000 ms and a progress divisor of 450.
        duration = Integer.parseInt(sTimer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts, because both onFinish and the buttons call
        // initQueue on it.
        ttsManager.init(this);


        // The timer gets 45,000 ms and a 100 ms step. start() is chained, so counting begins
        // during onCreate. The returned object is kept so Continue and onDestroy can cancel it.
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds, truncated: 44,950 ms shows 44, and 999 ms shows 0.
                    textView.setText(String.valueOf((int) (millisUntilFinished/1000)));
                    // With duration 45 the divisor is 450. So 45,000 ms gives 100, 22,500 gives
                    // 50, and anything under 450 gives 0: the share of the rest still left.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause is noticed here, up to one tick late. timeRemaining keeps the value
                    // from the previous tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Skips a finish that arrives after a pause or navigation, so a stopped countdown
                // never opens MainActivity14.
                if (isPaused || isCanceled) return;
                // Whistle and voice both default to on when the "pito" or "voz" preference has
                // never been saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finishAffinity closes this pause screen and the earlier screens in the task, so
                // back from MainActivity14 does not return to the workout chain.
                finishAffinity();
            }
        }.start();



        ////// BOTON CERRAR RUTINA
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, then the countdown pauses. Dismissing the dialog leaves
                // it paused.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //// BOTON SHARE APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing also pauses the countdown. The chooser sends the store link as plain
                // text to an app the user picks.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        /////////// BOTON CONTINUAR
        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless something set isPaused. Without this, a press during a running
                // countdown would start a second timer from a stale timeRemaining.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // This local copy of timeRemaining shadows the duration field for the rest of this
                // listener, including inside the new timer.
                long duration = timeRemaining;
                // The previous timer is cancelled before countDownTimer is overwritten. Only the
                // latest timer stays reachable for onDestroy.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((int) (millisUntilFinished/1000)));
                            // The literal 45*10 = 450 stands in for the field, because duration
                            // here is the local remaining time. Example: 30,000 ms gives 66, the
                            // same as the first timer would show.
                            int progress = (int) (millisUntilFinished / (45*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });
        /////////// BOTON PAUSA
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops the GIF and sets isPaused. The timer cancels itself on its next
                // tick, and Continue later resumes from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        //NAVEGACIÓN FLECHAS
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back skips the rest and reopens exercise 13. finish() closes only this
                // screen, unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                // isCanceled makes the running timer stop itself on its next tick. Without it, the
                // timer could still fire onFinish and open MainActivity14 after the user has
                // navigated away.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining rest and opens MainActivity14 at once. If "voz" is on, the
                // upcoming exercise's name is spoken.
                isPaused = true;
                // Same as the left arrow: stop the countdown first so onFinish cannot launch
                // MainActivity14 a second time.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });









    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after the detail
        // or share screens. The countdown is not touched here, so a paused rest stays paused.
        gifImageView.startAnimation();
    }
    // METODO PARA DETENER EL GIF MIENTRAS LA APP NO ESTA VISIBLE
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirm dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing it builds and shows the dialog; callers keep no reference. The X and Continue
     * buttons only dismiss it, so isPaused stays true and the rest remains stopped.
     */
    private  class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit sets isCanceled, so a late tick or finish cannot open MainActivity14.
                    // It then closes this screen and opens Clase4Nivel1Entreno1.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4Nivel1Entreno1.class));
                }
            });
            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device. Both listener callbacks are left
        // empty, so load results have no effect on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {}
            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused in step with the activity's own resume and pause.
        if (mBottomBanner != null) {mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels whichever timer countDownTimer holds at that moment: the one from onCreate, or
        // the latest one created by Continue.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {mBottomBanner.destroy();}
    }

}
