/*
 * Shows one stretching class: seven exercise rows, each with a title, an animated image and a
 * seconds label, plus a ten-second lead-in countdown that opens MainActivity1 when it runs out.
 * Rows 8 to 15 of the shared layout are hidden, and tapping a shown row opens DetailActivityClases
 * with that exercise's extras. The countdown is driven by the isPaused, isCanceled and
 * timeRemaining fields. Buttons, row taps and lifecycle callbacks set the two flags, and start()
 * clears them and counts down from timeRemaining. onPause and onResume use resumeOnReturn to stop
 * a running countdown and start it again, while a user's own pause stays in effect.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases9;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Est.Clases.Clases9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase9Activity extends AppCompatActivity {

    /**
     * Banner view assigned in onCreate, then resumed, paused and destroyed along with the
     * activity's lifecycle.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device identifier.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * textView shows the whole seconds left, and textView2 shows the start prompt until the first
     * running tick clears it.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * Created and initialised in onCreate, and every spoken message in this class goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;

    /**
     * Read for the "voz" (speech) and "pito" (whistle) keys, both defaulting to true, so speech
     * and whistle stay on unless false is stored.
     */
    private SharedPreferences sharedPref;

    /**
     * Stop flag checked by onTick and onFinish. It is set by the pause button, share, row taps and
     * onPause, and only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Stops the timer the same way isPaused does. It is set by close, back and row taps, and
     * onPause also treats it as "not running".
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left in the lead-in, starting at 10000. Each running tick updates it so start()
     * resumes where the countdown stopped.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked before the layout is set, so rotation never rebuilds the activity or
        // its timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // activity_clase is a shared template, and the code below fills its title, description and
        // exercise slots for this class.
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est_clases_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.est_clases_09);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_est_clases_09);

        // The same seven string resources are resolved again at 176 as detail titles, and their
        // names match the image asset file names.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.est_03);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.est_06);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.est_31);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.est_64);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.est_61);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.est_59);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.est_49);

        // Each image asset is read fully into a byte array and animated. If it throws IOException,
        // that view stays empty and onCreate carries on with the next row.
        GifImageView gif01 = findViewById(R.id.gif01);
        try{

            gif01.setBytes(IOUtils.toByteArray(getAssets().open("est_03.gif")));
            gif01.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif02 = findViewById(R.id.gif02);
        try{

            gif02.setBytes(IOUtils.toByteArray(getAssets().open("est_06.gif")));
            gif02.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif03 = findViewById(R.id.gif03);
        try{

            gif03.setBytes(IOUtils.toByteArray(getAssets().open("est_31.gif")));
            gif03.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif04 = findViewById(R.id.gif04);
        try{

            gif04.setBytes(IOUtils.toByteArray(getAssets().open("est_64.gif")));
            gif04.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif05 = findViewById(R.id.gif05);
        try{

            gif05.setBytes(IOUtils.toByteArray(getAssets().open("est_61.gif")));
            gif05.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif06 = findViewById(R.id.gif06);
        try{

            gif06.setBytes(IOUtils.toByteArray(getAssets().open("est_59.gif")));
            gif06.startAnimation();

        } catch (IOException ex) {}

        GifImageView gif07 = findViewById(R.id.gif07);
        try{

            gif07.setBytes(IOUtils.toByteArray(getAssets().open("est_49.gif")));
            gif07.startAnimation();

        } catch (IOException ex) {}


        // Every row shows "25". The value is text only and is not read anywhere in this class.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("25");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("25");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("25");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("25");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("25");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("25");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("25");

        // All fifteen template rows are looked up, but only the first seven get listeners, and the
        // rest are hidden further down.
        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // Resolved once and captured as final locals, so the anonymous click listeners can pass
        // them as extras.
        final String titu01 = getString(R.string.est_03);
        final String des01 = getString(R.string.Desc_est_03);
        final String titu02 = getString(R.string.est_06);
        final String des02 = getString(R.string.Desc_est_06);
        final String titu03 = getString(R.string.est_31);
        final String des03 = getString(R.string.Desc_est_31);
        final String titu04 = getString(R.string.est_64);
        final String des04 = getString(R.string.Desc_est_64);
        final String titu05 = getString(R.string.est_61);
        final String des05 = getString(R.string.Desc_est_61);
        final String titu06 = getString(R.string.est_59);
        final String des06 = getString(R.string.Desc_est_59);
        final String titu07 = getString(R.string.est_49);
        final String des07 = getString(R.string.Desc_est_49);

        layoutEjer01.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Both flags are set so the lead-in timer cancels itself at its next tick
                        // and onPause does not schedule an automatic restart. On return the
                        // countdown stays stopped until continuar is tapped.
                        isPaused = true;
                        isCanceled = true;

                        // DetailActivityClases receives the title, description, image asset name
                        // and a video identifier under the keys "titulo", "desc", "gif" and
                        // "video".
                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu01);
                        intent.putExtra("desc", des01);
                        intent.putExtra("gif", "est_03.gif");
                        intent.putExtra("video", "DZ3IEME3gsA");
                        startActivity(intent);
                    }
                });

        layoutEjer02.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu02);
                        intent.putExtra("desc", des02);
                        intent.putExtra("gif", "est_06.gif");
                        intent.putExtra("video", "tY2H-5ohi9Q");
                        startActivity(intent);
                    }
                });

        layoutEjer03.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu03);
                        intent.putExtra("desc", des03);
                        intent.putExtra("gif", "est_31.gif");
                        intent.putExtra("video", "Qhm1gwpuJT8");
                        startActivity(intent);
                    }
                });

        layoutEjer04.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu04);
                        intent.putExtra("desc", des04);
                        intent.putExtra("gif", "est_64.gif");
                        intent.putExtra("video", "9NIxbrYrH_M");
                        startActivity(intent);
                    }
                });

        layoutEjer05.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu05);
                        intent.putExtra("desc", des05);
                        intent.putExtra("gif", "est_61.gif");
                        intent.putExtra("video", "R4repvKqAmw");
                        startActivity(intent);
                    }
                });

        layoutEjer06.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu06);
                        intent.putExtra("desc", des06);
                        intent.putExtra("gif", "est_59.gif");
                        intent.putExtra("video", "8XToAM3I8YE");
                        startActivity(intent);
                    }
                });

        layoutEjer07.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        isPaused = true;
                        isCanceled = true;

                        Intent intent = new Intent(Clase9Activity.this, DetailActivityClases.class);
                        intent.putExtra("titulo", titu07);
                        intent.putExtra("desc", des07);
                        intent.putExtra("gif", "est_49.gif");
                        intent.putExtra("video", "4G_cnf3oEUk");
                        startActivity(intent);
                    }
                });



        // This class uses seven exercises, so the remaining template rows are removed from the
        // layout with GONE.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // into it directly.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar by 180 degrees mirrors it, so it shrinks from the other side as
        // progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call can happen, since the pause and
        // start handlers speak through it.
        ttsManager.init(this);


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // isCanceled makes a running timer cancel at its next tick and turns
                        // onFinish into a no-op, so MainActivity1 cannot open after leaving.
                        isCanceled = true;
                        finish();
                        startActivity(new Intent(getApplicationContext(), RutinasEstiramientos.class));
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Only isPaused is set. The timer stops at its next tick, and because
                        // onPause then sees the flag, returning from the chooser does not restart
                        // it.
                        isPaused = true;

                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The DialogMenu constructor builds and shows the dialog itself, so
                        // creating the object is enough.
                        new DialogMenu(Clase9Activity.this);
                    }
                });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // No flag is touched here, so onPause stops a running timer and marks
                        // resumeOnReturn, and onResume restarts it from timeRemaining.
                        startActivity(new Intent(getApplication(), UserSettingsActivity.class));
                    }
                });

        // Listeners above read sharedPref only when tapped, so assigning it here still comes
        // before any start() call.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The same handler serves the first start and every resume, because
                        // start() always continues from timeRemaining.
                        start();
                    }
                });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // The pause message is spoken before the flag is set. The countdown then
                        // stops at its next tick, keeping the timeRemaining value of the last
                        // running tick.
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(message);
                        }

                        isPaused = true;
                    }
                });

        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, cancels any earlier timer and counts down from timeRemaining. For
     * example, after a pause at 6400 ms, a new 6400 ms timer starts with a 100 ms interval.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        long counter = timeRemaining;

        // Counts down the remaining time, then moves on to the first exercise
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(counter, 100) {
            public void onTick(long millisUntilFinished) {

                // When a flag is set, the timer is stopped here, at the tick after the pause and
                // not at the moment of the tap.
                if (!isPaused && !isCanceled) {

                    // Integer division drops the fraction, so 9950 ms shows "9" and 999 ms shows
                    // "0".
                    String counterText = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(counterText);
                    textView2.setText("");

                    // Hundredths of the ten seconds, so 10000 ms gives 100 and 6400 ms gives 64.
                    final int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    // Saved on every running tick. This is the value start() and the
                    // onPause/onResume restart continue from.
                    timeRemaining = millisUntilFinished;
                } else {

                    // A timer still running is cancelled first, so only one counts down.
                    cancel();
                }
            }

            public void onFinish() {
                // A timer can reach its end after a flag was set but before a tick cancelled it,
                // and this return keeps it from navigating away.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise row's title as the next activity opens.
                    String message = getResources().getString(R.string.est_03);
                    ttsManager.initQueue(message);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase9Activity.this, MainActivity1.class);

                startActivity(intent);
                // Passing 0 for both animations switches off the transition into MainActivity1.
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from the workout does not return here.
                finishAffinity();
            }
        }.start();

        // A timer still running is cancelled first, so only one counts down.
        if (sharedPref.getBoolean("voz", true)) {
            // Spoken on every start() call, so each resume, including the automatic one from
            // onResume, also speaks it.
            String message = getResources().getString(R.string.start2);
            ttsManager.initQueue(message);
        }
    }

    @Override
    public void onBackPressed() {

        // Same as the close button: the flag stops any running timer before returning to
        // RutinasEstiramientos.
        isCanceled = true;

        finish();
        startActivity(new Intent(this, RutinasEstiramientos.class));
    }

    private void setUpBottomBanner() {

        // The builder registers DEVICE_ID as a test device before the request is built and loaded
        // into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing the ad never affects the countdown or
        // the layout.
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
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later onResume without a matching onPause stop
        // does not restart again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Only a timer that is actually counting is stopped and marked for restart. A countdown
        // the user paused or cancelled stays stopped after returning.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelled at once rather than waiting for the next tick, while timeRemaining keeps
            // the last tick's value for the restart.
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancelling here keeps a pending tick or finish from touching views or opening
        // MainActivity1 after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners can call the enclosing activity's
     * startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog as buttonCerrar does.
            dialog.setCancelable(true);
            // A transparent window background lets the shape drawn by cuadro_dialogo_menu show
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

            buttonPro.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens a store page through ACTION_VIEW and leaves the dialog open
                            // behind it.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                            startActivity(intent);
                        }
                    });

            buttonOtherApps.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            // Same pattern as buttonPro, with a different store page, and the
                            // dialog is not dismissed.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                            startActivity(intent);
                        }
                    });

            // Shown at the end of the constructor, after every button has its listener.
            dialog.show();
        }
    }
}
