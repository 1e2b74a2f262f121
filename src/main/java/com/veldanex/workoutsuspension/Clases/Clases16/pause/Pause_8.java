/*
 * Runs a 40-second rest countdown before the next exercise of a class routine, showing that
 * exercise's title and looping GIF, a progress bar and a bottom banner ad. A CountDownTimer
 * ticking every 100 ms updates the seconds label and the bar and records timeRemaining; on
 * finishing it may whistle and speak the exercise name, then opens MainActivity8 and calls
 * finishAffinity. The click handlers share two flags: info, share, close, pause and back set
 * isPaused, so the next tick cancels the timer, and Continue builds a new timer from
 * timeRemaining. Left and right set both flags and jump straight to MainActivity7 or
 * MainActivity8.
 */
package com.veldanex.workoutsuspension.Clases.Clases16.pause;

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
import com.veldanex.workoutsuspension.Clases.Clases16.Clase16Activity;
import com.veldanex.workoutsuspension.Clases.Clases16.DialogInfoClases16NoEquip;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity7;
import com.veldanex.workoutsuspension.Clases.Clases16.workouts.MainActivity8;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * ejercicio0Name is only spoken when stepping back to MainActivity7; the other four describe
     * the upcoming exercise and are sent to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public final static String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    /**
     * Pause length in seconds; it also scales the progress value as duration * 10, so it must stay
     * nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by the info, share, close, pause and back handlers and by left/right; a tick that sees
     * it true cancels its timer, and onFinish then does nothing.
     */
    private boolean isPaused = false;
    private CountDownTimer countDownTimer;
    /**
     * Set when leaving (left, right, or Salir in the close dialog) so a late tick or onFinish
     * cannot open another screen; only Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; Continue restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not rotate this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z53);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        // The shared layout has exercise slots up to ejer15; this pause hides ejer11 to ejer15.
        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught and the GIF view is left without
        // an image.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Marks the ejer8 slot with the exercise icon; SRC_IN keeps the icon's shape and paints it
        // in colorRojo.
        ImageView ejer = findViewById(R.id.ejer8);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img= (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_16);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutinfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the rest; the extras go out under the keys titulo,
        // desc, gif and video.
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_8.this, DetailActivityClases.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases16NoEquip(Pause_8.this);
            }
        });

        // ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A fixed 40-second pause; sharedPref is read afterwards only for the pito and voz flags.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn flipped.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Initialised once here; every spoken cue below goes through initQueue on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int miliseconds = duration * 1000;

        // Counts duration seconds down in 100 ms steps. For 40 s, at 25300 ms left the label shows
        // 25 (integer division drops the fraction) and progress is 25300 / (40 * 10) = 63, so the
        // value falls from about 100 toward 0.
        countDownTimer = new CountDownTimer(miliseconds,100) {

        @Override
        public void onTick(long millisUntilFinished) {
            // A tick arriving while paused or cancelled stops this timer instead of updating, so
            // timeRemaining keeps the last unpaused value for Continue.
            if (!isPaused && !isCanceled) {
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                int progress = (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            // Guards against a finish that arrives after a pause or after leaving the screen.
            if (isPaused || isCanceled) return;
            // The pito and voz preferences default to true, so whistle and voice stay on until
            // turned off.
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }

            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }

            progressBar.setProgress(0);
            Intent intent = new Intent(Pause_8.this, MainActivity8.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            // finishAffinity also closes the activities below this one in the task, so back from
            // MainActivity8 does not return to this pause or earlier steps.
            finishAffinity();
        }
    }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same behaviour as back: the close-routine dialog opens and the countdown is
                // paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPaused) return;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Pausing only sets a flag, and the old timer cancels itself on its next tick;
                // cancelling it here covers a Continue pressed before that tick arrives.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Continue does nothing while the countdown runs, so only one timer counts down.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by the full duration rather than the resumed length keeps
                            // the bar continuous: 18000 ms left still gives 18000 / 400 = 45.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (isPaused || isCanceled) return;
                        // Same finish as the first timer: cues, then MainActivity8, then
                        // finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        ImageView pausaButton = findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops itself on its next tick, and the
                // remaining time is kept for Continue.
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
                // Both flags are set before leaving, so neither a tick nor onFinish of the running
                // timer can open MainActivity8 afterwards.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the previous exercise, since left goes back to MainActivity7.
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish, unlike finishAffinity on timeout, leaves the earlier activities
                // in the task.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the upcoming exercise at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the activity becomes visible, whatever isPaused holds.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close-routine dialog instead of leaving, and pauses the countdown while
        // it is open.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the dialog from its constructor, so creating an instance is all a caller
     * does.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context ){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user has to press Continue to
                    // resume.
                    dialog.dismiss();
                }
            });

            // if button is clicked, leave the routine and go back to the class screen
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the paused timer's onFinish from navigating after leaving;
                    // the class screen is then opened.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase16Activity.class));
                }
            });

            // if button is clicked, close the custom dialog
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /* Setup the bottom banner */
    private void setUpBottomBanner(){
        // Requests from the registered test device are built with DEVICE_ID added.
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

    /** Called when returning to the activity. */
    @Override
    public void onResume(){
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    /** Called when leaving the activity. */
    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancelling on destroy keeps a pending finish from starting MainActivity8 after this
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
