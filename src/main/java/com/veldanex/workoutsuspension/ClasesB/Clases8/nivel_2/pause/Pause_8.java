/*
 * Shows the rest screen before MainActivity8. A 50-second countdown updates a label and a rotated
 * progress bar over an exercise GIF, then opens MainActivity8 when it ends. The timer callbacks
 * and every click handler share isPaused, isCanceled and timeRemaining. Handlers only raise flags,
 * the running timer stops itself on its next tick, and the continue control builds a replacement
 * timer from timeRemaining. Left and right jump to MainActivity7 or MainActivity8 without waiting.
 * The exit dialog can send the user back to Clase8ActivityNivel_2.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.pause;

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
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.Clase8ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.DialogInfoClases8Nivel2;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity7;
import com.veldanex.workoutsuspension.ClasesB.Clases8.nivel_2.workouts.MainActivity8;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before MainActivity8. It runs a fixed countdown, then opens that screen.
 * Pausing works by raising isPaused and cancelling the running timer from its own tick; resuming
 * starts a fresh timer from timeRemaining.
 */
public class Pause_8 extends AppCompatActivity{

    /**
     * Assigned in onCreate before onStart runs, so onStart and onStop can call it without a null
     * check.
     */
    private GifImageView gifImageView;
    /**
     * Created and initialised in onCreate before any timer or handler calls initQueue.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * True after info, close, share, pause, back, left or right. Only the continue control sets it
     * back to false. While it is true, ticks cancel the timer and onFinish returns early.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised by left, right and the dialog's leave button to stop the timer for good. The continue
     * control clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran with both flags down. It starts at 0, and
     * continue uses it as the new timer's length.
     */
    private long timeRemaining = 0;
    private SharedPreferences sharedPref;
    /**
     * Seconds of rest, 50 here, parsed in onCreate. The timer length and the progress divisor both
     * use it.
     */
    private int duration;
    private TextView textView;
    /**
     * The title, description and the name spoken by left all come from R.string.trx_01.
     * ejercicioGif is an asset file name.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Pauses the countdown and GIF, then opens the info dialog with this activity. Nothing in
        // this class resumes it except the continue control.
        ImageView imageView = (ImageView) findViewById(R.id.buttonInfoClases);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases8Nivel2 nDialog = new DialogInfoClases8Nivel2(Pause_8.this);

            }
        });


        // ejercicio0Name is what the left control speaks. ejercicioName is spoken by right and
        // when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.trx_01);

        ejercicioName = getResources().getString(R.string.trx_01);
        ejercicioDesc = getResources().getString(R.string.trx_01);
        ejercicioGif = "trx_01.gif";
        ejercicioVideo = "S8EtXsz4uhk";


        TextView tituloTextView = (TextView) findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the asset fully into memory for the GIF view. An IOException is ignored, so the
        // screen still opens without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Marks slot ejer8 by setting the exercise icon and tinting it colorRojo with SRC_IN.
        final ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView1 = (ImageView) findViewById(R.id.image);
        imageView1.setImageResource(R.drawable.clases_b_08);

        // Captured as finals for the info listener, which sends them to DetailActivityClases under
        // the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Paused before opening the detail screen, so the countdown stays stopped when the
                // user returns.
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Slots ejer11 to ejer15 are hidden on this screen.
        ImageView e11 = findViewById(R.id.ejer11);
        e11.setVisibility(View.GONE);

        ImageView e12 = findViewById(R.id.ejer12);
        e12.setVisibility(View.GONE);

        ImageView e13 = findViewById(R.id.ejer13);
        e13.setVisibility(View.GONE);

        ImageView e14 = findViewById(R.id.ejer14);
        e14.setVisibility(View.GONE);

        ImageView e15 = findViewById(R.id.ejer15);
        e15.setVisibility(View.GONE);








        // mBottomBanner is assigned here, before setUpBottomBanner, which calls loadAd on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to the int 50, so the first timer runs 50 * 1000 = 50000 ms.
        duration = Integer.parseInt("50");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar empties from the opposite side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        // A 100 ms tick interval, so the label and the bar update several times per second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                // The label shows whole seconds: 42700 ms shows 42. The progress divisor is 50 *
                // 10 = 500, so the same tick gives progress 85, and 50000 ms gives 100.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Once a flag is up, the next tick stops this timer. timeRemaining still holds
                    // the last unpaused value for continue.
                    cancel();
                }
            }

            public void onFinish() {
                // Stops a paused or cancelled countdown from opening MainActivity8.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences are read with a default of true, so both cues
                // play unless turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The local name shadows the field; Pause_8.this.ejercicioName on the right
                    // still reads the activity's field.
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this screen and the ones below it in the task, so back
                // from MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();


        // Shows the exit dialog and pauses. The dialog's close and continue buttons only dismiss
        // it.
        final ImageView imageViewClose = (ImageView) findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses before the share chooser opens, so the countdown does not finish while
                // the user is away.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        ImageView imageViewCont = (ImageView) findViewById(R.id.continuar);
        imageViewCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;

                // Announces the sn_weiter string when "voz" is on, before the countdown restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_w = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_w);
                }

                gifImageView.startAnimation();
                // Both flags must be false before the replacement timer starts, or its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Continue does nothing while the countdown runs, so only one timer counts down.
                long millisInFuture = timeRemaining;

                // Cancels the old timer before the field is reassigned, in case it has not yet
                // stopped itself.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is still the full 50-second duration, so the bar picks
                            // up where it stopped: 20000 ms left gives 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz" settings.
                    public void onFinish() {
                        // Same guard as the first timer; a pause during the resumed run still
                        // blocks opening MainActivity8.
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName = Pause_8.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Raising the flag is enough; the running timer cancels itself on its next tick.
                // Speaks sn_pause when "voz" is on.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isPaused and isCanceled makes the running timer cancel itself on its
                // next tick. Without this, its onFinish could still open MainActivity8 after this
                // screen has been left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Left announces ejercicio0Name before opening MainActivity7, and closes only
                    // this activity with finish.
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the countdown before jumping ahead, so the timer's own onFinish cannot
                // open MainActivity8 a second time.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish, so only this activity closes.
                finish();
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the GIF; a paused countdown stays paused until continue is tapped.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the GIF while the activity is hidden.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses instead of closing the screen.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_8.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        /**
         * Built and shown in one step. As an inner class it writes isCanceled and calls finish and
         * startActivity on the enclosing activity.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogQuit = new Dialog(context);
            dialogQuit.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses it. Like the close and continue buttons, this
            // leaves the countdown paused.
            dialogQuit.setCancelable(true);
            dialogQuit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogQuit.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialogQuit.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialogQuit.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialogQuit.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogQuit.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Set before finish so the running timer cancels itself and cannot launch
                    // MainActivity8 after leaving.
                    isCanceled = true;
                    dialogQuit.dismiss();
                    finish();
                    // Starts Clase8ActivityNivel_2 right after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the on-screen
                    // continue control is tapped.
                    dialogQuit.dismiss();
                }
            });

            dialogQuit.show();
        }
    }


    // BOTTOM AD BANNER
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate. onResume, onPause and onDestroy check it for null before use.
     */
    private AdView mBottomBanner;

    /**
     * Loads a request built with addTestDevice(DEVICE_ID). The listener's callbacks are empty, so
     * ad events change nothing on screen.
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
        super.onResume();
        // Resumes and pauses the banner together with the activity.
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
        // Cancels the countdown so no tick or finish runs after the activity is destroyed, then
        // destroys the banner.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
