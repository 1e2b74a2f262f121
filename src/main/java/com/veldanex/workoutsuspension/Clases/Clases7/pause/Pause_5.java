/*
 * Runs a 40-second rest countdown before the next exercise of a class, showing that exercise's
 * name and looping GIF, and then opens the next workout screen. A CountDownTimer with a 100 ms
 * interval drives the number label and a reversed progress bar, and stores the last remaining time
 * in timeRemaining. The pause, info, share, close and back controls only set isPaused; the running
 * timer sees the flag on its next tick and cancels itself, and the resume button builds a new
 * timer from timeRemaining. isCanceled marks that the screen is being left, so no timer moves the
 * workout on after that. When the countdown ends, the "pito" and "voz" preferences (both true by
 * default) decide whether a whistle plays and the exercise name is spoken.
 */
package com.veldanex.workoutsuspension.Clases.Clases7.pause;

import android.annotation.SuppressLint;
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
import com.veldanex.workoutsuspension.Clases.Clases7.Clase7Activity;
import com.veldanex.workoutsuspension.Clases.Clases7.DialogInfoClases7NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity4;
import com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity5;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity{
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds, fixed at 40 in onCreate; both timers also use it to scale the
     * progress percentage.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that interrupts the rest; cleared only by the resume button. Each timer
     * checks it on every tick and in onFinish.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when the user moves to another exercise or leaves the routine, so a timer still running
     * never opens the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds reported by a tick; the resume button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    @SuppressLint("WrongViewCast")
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // These strings must be assigned before anything below reads them, because the listeners
        // and timers capture the fields, not copies.
        ejercicio0Name = getResources().getString(R.string.z18);

        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";

        // Only ejer11 to ejer15 are hidden here; the layout is shared with other screens.
        ejer11 = (ImageView) findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);


        TextView txName = (TextView) findViewById(R.id.titulo); txName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            //src de imagen en assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF asset is read into memory because GifImageView takes raw bytes. If the
            // asset cannot be opened, the view stays empty and setup continues.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer5 step icon red to mark the current position in the class sequence.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView fotoClase = (ImageView) findViewById(R.id.image);
        fotoClase.setImageResource(R.drawable.clases_07);

        // Final copies are needed so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing here lets the countdown stop while the detail screen is open; the user
                // resumes it later with the continue button.
                isPaused = true;
                Intent i4 = new Intent(Pause_5.this, DetailActivityClases.class);
                i4.putExtra("titulo",title);
                i4.putExtra("desc",desc);
                i4.putExtra("gif",gif);
                i4.putExtra("video",video);
                startActivity(i4);
            }
        });



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView txPausa = (TextView) findViewById(R.id.textPausa); txPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String tDuration = "40";
        // Parsed from a fixed string, so the rest is always 40 s and millisInFuture comes to 40
        // 000.
        duration = Integer.parseInt(tDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side, so it visibly drains as
        // the percentage falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;





        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases7NoEquip(Pause_5.this);
            }
        });



        // Cancels any existing timer before the field is replaced, so two timers never update the
        // same views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {

                // Pausing does not stop the timer directly. This tick stops it, within about 100
                // ms of the flag being set, and timeRemaining keeps the value from the previous
                // tick.
                if (isPaused  || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Converts milliseconds to a 0–100 share of the full rest. With duration 40
                    // the divisor is 400, so 40 000 ms gives 100 and 20 000 ms gives 50.
                    int percentage = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            @Override
            public void onFinish() {
                // If a pause or navigation happened after the last tick, this guard keeps a late
                // finish from opening the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = ejercicioName;
                    ttsManager.initQueue(str1);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // navigation does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView finish = (ImageView) findViewById(R.id.buttonClose);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses the rest. Its exit button cancels the routine; its other
                // two buttons just dismiss, leaving the timer stopped until the user presses
                // continue.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The rest stays paused
                // afterwards.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                share.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(share, "Share with"));

            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored unless paused, which keeps a second timer from being started alongside a
                // running one.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String str15 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str15);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the remaining time saved by the last tick, not from the full
                // duration. For example, pausing at about 25 300 ms starts a 25 300 ms timer.
                long millisInFuture = timeRemaining;
                // The paused timer normally cancels itself on its next tick. Cancelling here again
                // covers a resume pressed before that tick ran.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to either must be
                // copied to the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (isPaused  || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                            int percentage = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = leftTimeInMilliseconds;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String str3 = ejercicioName;
                            ttsManager.initQueue(str3);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the active timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str16 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( str16);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any tick or finish of the current timer a no-op once
                // this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, held in ejercicio0Name, because this button
                    // goes back to MainActivity4.
                    String str1 = ejercicio0Name;
                    ttsManager.initQueue(str1);
                }
                Intent i5 = new Intent(Pause_5.this,MainActivity4.class);
                startActivity(i5);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown. It announces and opens the same exercise the
                // timer's finish would, but closes only this activity instead of calling
                // finishAffinity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String str1 = ejercicioName;
                    ttsManager.initQueue(str1);
                }
                Intent i5 = new Intent(Pause_5.this,com.veldanex.workoutsuspension.Clases.Clases7.workouts.MainActivity5.class);
                startActivity(i5);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly: it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * The constructor builds, wires and shows the dialog in one step; creating an instance is the
     * whole effect.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the rounded shape in the custom layout show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the routine as cancelled before finishing, so the paused timer cannot
                    // move the workout on, then returns to the class overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7Activity.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

//**********************************  Crear AdBanners **********************************************

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener adds no behaviour after loading or closing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
//^\\ Final de anuncios ^\\

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the AdView; the null check covers calls made
            // before onCreate set the banner.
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
        // Cancels the timer so no tick or finish touches views or starts activities after this
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



    /**
     * Assigned from resources at the start of onCreate. ejercicio0Name is the previous exercise
     * spoken by the left button; the others describe the upcoming exercise.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

}
