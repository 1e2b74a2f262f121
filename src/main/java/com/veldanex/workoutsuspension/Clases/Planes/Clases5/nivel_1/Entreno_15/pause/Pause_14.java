/*
 * Runs the 40-second rest screen between MainActivity13 and MainActivity14, with a countdown text,
 * a rotated progress bar, the exercise title, its GIF from assets and a bottom ad. onCreate reads
 * the exercise strings, loads the animation, starts the first timer and attaches a listener to
 * every control. The flags isPaused and isCanceled and the field timeRemaining tie the pieces
 * together: handlers set flags, the current timer stops on its next tick, and Continue replaces it
 * with a timer built from the stored milliseconds. The close dialog's Salir leaves for
 * Clase5Nivel1Entreno15, and the arrows move to the neighbouring exercises.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.pause;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.Clase5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.DialogInfoClases5Nivel1Entreno15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity13;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_1.Entreno_15.workouts.MainActivity14;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity{
    private android.widget.TextView textView;
    private android.widget.ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, fixed at 40 in onCreate; both the timer length and the progress
     * divisor derive from it, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Raised by the info, detail, close, share and pause buttons, by Back and by the arrows; only
     * Continue lowers it.
     */
    private boolean isPaused       = false;
    private CountDownTimer countDownTimer;
    /**
     * Raised when the screen is being left; a timer that sees it cancels on its next tick, and
     * onFinish returns at once.
     */
    private boolean isCanceled     = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue passes this to the replacement timer.
     */
    private long    timeRemaining  = 0;
    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    /**
     * Spoken only by the left arrow; ejercicioName serves as the title, the end announcement and
     * the right arrow's cue.
     */
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        /*-----------Button INFO -------------*/
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses without a voice cue before the info dialog opens; only the dialog's
                // constructor runs and the object is not kept.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno15(Pause_14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z83);

        ejercicioName  = getResources().getString(R.string.z32);
        ejercicioDesc  = getResources().getString(R.string.Desc_z32);
        // Asset file name, read below and also passed to the detail screen in its "gif" extra.
        ejercicioGif   = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        TextView mTitleText = findViewById(R.id.titulo);
        mTitleText.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF into a byte array; if the asset can't be read the exception is
            // swallowed and the view stays without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setImageResource(R.drawable.ic_ejercicios);
        // Tints this exercise's icon with colorRojo; SRC_IN keeps the icon's outline and replaces
        // its colors.
        ejercicio14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the listener below can capture them.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick while the detail screen is shown, and the user
                // resumes with Continue.
                isPaused = true;
                Intent intent = new Intent(Pause_14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",   desc);
                intent.putExtra("gif",    gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }});

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Shared preferences hold the whistle and voice settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the constant yields 40; a non-numeric string here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // A half-turn rotation, so as the value falls the bar empties from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before the timer starts, because onFinish and the buttons queue speech
        // through it.
        ttsManager.init(this);


        // The product is computed in int and then widened, so 40 gives 40000 ms; a duration above
        // 2147483 seconds would overflow before the widening.
        long millisInFuture = duration * 1000;
        // The 100 ms step sets how fast a pause or cancel flag takes effect and how often the text
        // and bar refresh.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // Pause, cancel and the dialogs only set flags, and the next tick (at most 100 ms
                // later) cancels the timer. timeRemaining keeps the last value so a resume can
                // start from there.
                if (!isPaused && !isCanceled) {
                    // Integer division floors: 39950 ms shows 39, and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 10000 ms gives
                    // 25 and anything below 400 ms gives 0: the bar value is the percentage of the
                    // rest left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else{
                    cancel();
                }

            }

            public void onFinish() {
                if (isPaused || isCanceled) return;
                // Both "pito" and "voz" default to true, so a fresh install whistles and speaks.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textOut = ejercicioName;
                    ttsManager.initQueue(textOut);
                }
                // The last tick may have left a nonzero value if it ran with 400 ms or more
                // remaining, so the bar is cleared explicitly.
                progressBar.setProgress(0);
                // This is the natural end of the rest. The flow goes on to the next exercise,
                // MainActivity14, and that matches what the voice just announced.
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes every activity in this task, not just this screen, so Back
                // from MainActivity14 does not return into the routine stack.
                finishAffinity();
            }

        }.start();
        /*-----------Button CLOSE -------------*/

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; isPaused stays set after it is
                // dismissed, so the countdown waits for Continue.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*-----------Button SHARE -------------*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause keeps the rest from ending, and navigating away, while the share
                // chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String textShare  = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, textShare);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /*-----------Button CONTINUAR -------------*/
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pause set by any path (info, detail, close, share, Back or pause) is resumed
                // here, because each one raises isPaused.
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String textOut = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textOut);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets the new timer run even if a cancel flag had been
                // raised without leaving the screen.
                isCanceled = false;
                if (countDownTimer != null) {
                    // The old timer may already have cancelled itself on a paused tick; cancelling
                    // again guarantees it stops before the new one starts.
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Still divides by the full 40 s, so the bar picks up where it
                            // stopped: 18000 ms left gives 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // No local variable of this name exists in this handler, so the bare
                            // name writes the field that the next Continue reads.
                            timeRemaining = millisUntilFinished;
                        } else{
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textOut = ejercicioName;
                            ttsManager.initQueue(textOut);
                        }
                        progressBar.setProgress(0);

                        // Same end path as the first timer: whistle and speech per preferences,
                        // then MainActivity14 with finishAffinity.
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*-----------Button Pausa -------------*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes; the running timer cancels on its next tick and
                // timeRemaining keeps the value to resume from.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textOut = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textOut);}
            }
        });

        /*-----------Button Left -------------*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags go up so the running timer cancels itself rather than finishing after
                // the screen has gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textOut = ejercicio0Name;
                    ttsManager.initQueue(textOut);}
                // Left goes back to the previous exercise, MainActivity13, and announces
                // ejercicio0Name. Setting isCanceled first stops the running timer on its next
                // tick, so it cannot fire onFinish after this screen has closed.
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*-----------Button Right -------------*/
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Raising both flags stops the current timer before this screen is replaced.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textOut = ejercicioName;
                    ttsManager.initQueue(textOut);}
                // Reaches the same destination as the natural end, but at once and with finish()
                // instead of finishAffinity(), so only this screen closes.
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
        // Restarts the GIF each time the screen becomes visible, paired with the stop in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Non-static inner class, so its listeners can raise isCanceled and call finish and
     * startActivity on the enclosing activity; building an instance shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back closes it the same way as the X
            // button, leaving the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Only closes the dialog; the screen stays paused until its Continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View arg0) {
                    // isCanceled is set before leaving so a still-running timer cancels itself
                    // instead of opening MainActivity14 over the routine overview.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    // finish() only schedules the close, so launching the routine overview right
                    // after it still works from this activity.
                    startActivity(new Intent(getApplicationContext(), Clase5Nivel1Entreno15.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same as the X button: the dialog closes and the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed(){
        // Without a super call Back never leaves directly; it opens the close dialog and pauses,
        // matching the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad loading or closing triggers nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner is assigned in onCreate; the null checks protect these lifecycle calls if
            // that assignment did not happen.
            mBottomBanner.resume();

        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            // Cancelling here stops any remaining ticks from updating views or starting activities
            // after destruction.
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
