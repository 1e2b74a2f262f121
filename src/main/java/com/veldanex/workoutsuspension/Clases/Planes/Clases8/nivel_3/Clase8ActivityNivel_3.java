/*
 * Shows a plan's level overview before the workout starts: header, ten exercise rows with names,
 * looping GIFs from assets and seconds labels, and a detail screen for each tapped row. A
 * 10-second get-ready countdown runs only after continuar calls start(). When it ends it whistles
 * and speaks when the pito and voz preferences allow, opens MainActivity1 and closes this stack
 * with finishAffinity. Buttons and the timer share isPaused and isCanceled, which each tick checks
 * before cancelling itself, while onPause and onResume use resumeOnReturn to stop a running
 * countdown and continue it later. Close and back lead to RutinasSinEquipActivity.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases8.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase8ActivityNivel_3 extends AppCompatActivity {

    /**
     * Registered as a test device on each banner ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;

    private TTSManager ttsManager = null;

    /**
     * Shared with the countdown: each tick cancels the timer once either flag is true, and
     * onFinish then does nothing. Buttons and onPause set them; only start() clears them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Countdown length in ms. It starts at 10000 (10 s) and each tick overwrites it, so a later
     * start() continues from where the countdown stopped.
     */
    private long timeRemaining = 10000;
    private TextView textView;
    /**
     * Holds the start text until the first tick clears it.
     */
    private TextView textView2;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // Header: plan image, title and description from string and drawable resources.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_08);
        TextView titu = findViewById(R.id.titulo);
        titu.setText(R.string.planes_08);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_08);

        // Ten exercise names in plan order; the same string ids are read again below as the
        // detail-screen titles.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z02);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z52);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z44);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z23);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z38);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z78);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z93);
        TextView text09 = findViewById(R.id.text09);
        text09.setText(R.string.z88);
        TextView text10 = findViewById(R.id.text10);
        text10.setText(R.string.z63);

        // Each GIF is read fully from assets into a byte array and animated. A failed read throws
        // IOException, which is ignored, so only that row's view stays blank while the others
        // still load.
        GifImageView gifImageView01 = findViewById(R.id.gif01);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z02.gif"));
            gifImageView01.setBytes(bytes_img);
            gifImageView01.startAnimation();
        } catch (IOException ignored) { }
        // Same load-and-animate pattern for each remaining row, each with its own asset name
        // matching the row's title id.
        GifImageView gifImageView02 = findViewById(R.id.gif02);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z15.gif"));
            gifImageView02.setBytes(bytes_img);
            gifImageView02.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView03 = findViewById(R.id.gif03);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z52.gif"));
            gifImageView03.setBytes(bytes_img);
            gifImageView03.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView04 = findViewById(R.id.gif04);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z44.gif"));
            gifImageView04.setBytes(bytes_img);
            gifImageView04.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView05 = findViewById(R.id.gif05);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z23.gif"));
            gifImageView05.setBytes(bytes_img);
            gifImageView05.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView06 = findViewById(R.id.gif06);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifImageView06.setBytes(bytes_img);
            gifImageView06.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView07 = findViewById(R.id.gif07);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z78.gif"));
            gifImageView07.setBytes(bytes_img);
            gifImageView07.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView08 = findViewById(R.id.gif08);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z93.gif"));
            gifImageView08.setBytes(bytes_img);
            gifImageView08.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView09 = findViewById(R.id.gif09);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z88.gif"));
            gifImageView09.setBytes(bytes_img);
            gifImageView09.startAnimation();
        } catch (IOException ignored) { }
        GifImageView gifImageView10 = findViewById(R.id.gif10);
        try {
            byte[] bytes_img = IOUtils.toByteArray(getAssets().open("z63.gif"));
            gifImageView10.setBytes(bytes_img);
            gifImageView10.startAnimation();
        } catch (IOException ignored) { }

        // Seconds shown beside each exercise: 40 for the first and 50 for the other nine. They are
        // display text only; the countdown here runs from timeRemaining.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("50");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("50");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("50");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("50");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("50");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("50");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("50");
        TextView secs09 = findViewById(R.id.secs09);
        secs09.setText("50");
        TextView secs10 = findViewById(R.id.secs10);
        secs10.setText("50");

        // Fifteen row layouts are looked up; rows 01 to 10 get click handlers, and 11 to 15 are
        // hidden further down.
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

        // Titles and descriptions are read once into final locals so the anonymous row listeners
        // can capture them.
        final String titu01 = getString(R.string.z02);
        final String desc01 = getString(R.string.Desc_z02);
        final String titu02 = getString(R.string.z15);
        final String desc02 = getString(R.string.Desc_z15);
        final String titu03 = getString(R.string.z52);
        final String desc03 = getString(R.string.Desc_z52);
        final String titu04 = getString(R.string.z44);
        final String desc04 = getString(R.string.Desc_z44);
        final String titu05 = getString(R.string.z23);
        final String desc05 = getString(R.string.Desc_z23);
        final String titu06 = getString(R.string.z38);
        final String desc06 = getString(R.string.Desc_z38);
        final String titu07 = getString(R.string.z78);
        final String desc07 = getString(R.string.Desc_z78);
        final String titu08 = getString(R.string.z93);
        final String desc08 = getString(R.string.Desc_z93);
        final String titu09 = getString(R.string.z88);
        final String desc09 = getString(R.string.Desc_z88);
        final String titu10 = getString(R.string.z63);
        final String desc10 = getString(R.string.Desc_z63);

        // Every row listener sets both flags and sends the detail screen that row's title,
        // description, GIF asset name and video id under the keys titulo, desc, gif and video.
        layoutEjer01.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                // Opening the detail screen sets both flags, so the countdown stops on its next
                // tick. Coming back does not restart it, because the flags keep onPause from
                // setting resumeOnReturn.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc",desc01);
                intent.putExtra("gif","z02.gif");
                intent.putExtra("video", "sNKyT22Drak");
                startActivity(intent);
            }
        });
        // Row 02 follows row 01's pattern with its own strings, GIF and video id, as do the rows
        // after it.
        layoutEjer02.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc",desc02);
                intent.putExtra("gif","z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc",desc03);
                intent.putExtra("gif","z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc",desc04);
                intent.putExtra("gif","z44.gif");
                intent.putExtra("video", "47MsLuknI1w");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc",desc05);
                intent.putExtra("gif","z23.gif");
                intent.putExtra("video", "hovRGLJPQtU");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc",desc06);
                intent.putExtra("gif","z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc",desc07);
                intent.putExtra("gif","z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc",desc08);
                intent.putExtra("gif","z93.gif");
                intent.putExtra("video", "Q2eWSg5oHZw");
                startActivity(intent);
            }
        });
        // Row 09 passes the same GIF asset and video id that MainActivity9 uses for its exercise.
        layoutEjer09.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc",desc09);
                intent.putExtra("gif","z88.gif");
                intent.putExtra("video", "rOk4p4_Rjdc");
                startActivity(intent);
            }
        });
        // Row 10's title uses the same string id that MainActivity9 speaks as its next exercise.
        layoutEjer10.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase8ActivityNivel_3.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc",desc10);
                intent.putExtra("gif","z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        // The plan has ten exercises, so the spare rows are set to GONE and take up no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as ticks set it from 100
        // down to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start text shows until start() runs and its first tick clears it.
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // TTS is initialized in onCreate, before any click handler that queues speech can run.
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled keeps a running countdown from reaching onFinish and opening
                // MainActivity1 after this screen is gone.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), RutinasSinEquipActivity.class);
                startActivity(intent);
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the timer stops on its next tick. onPause then finds
                // the flag already set and leaves resumeOnReturn false, so the countdown stays
                // paused on return until continuar is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating DialogMenu shows the menu; the reference is not used again.
                Clase8ActivityNivel_3.DialogMenu cdd=new DialogMenu(Clase8ActivityNivel_3.this);
            }
        });
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like share, this pauses before leaving, so on return the countdown waits for
                // continuar.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Assigned after the listeners that read it are registered; they read it only on a click,
        // which comes after onCreate returns.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts the countdown, or continues it from timeRemaining after a pause; while
                // the countdown runs, a tap restarts it from the last tick.
                start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause cue is spoken only when voz is on (default true), but the flag is set
                // either way.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_say);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Null until the first start(); onPause and onDestroy check for that.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts, or resumes, the countdown from timeRemaining. Both flags are cleared first, so a
     * timer stopped earlier by pause or cancel stays stopped and a new one takes over. A timer
     * still running is cancelled first, so only one counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Read before the new timer exists, so it is the value left by the last tick, or 10000 if
        // none has run.
        long timeRemaining2 = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining2, 100){
            public void onTick(long millisUntilFinished) {
                // Stop ticking once paused or canceled; the remaining time is kept for the next start
                if (isPaused || isCanceled) {
                    cancel();
                } else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Clears the start text shown before the first tick.
                    textView2.setText("");
                    // Remaining ms / 100 gives the bar value: 10000 gives 100, 5000 gives 50 and
                    // the last ticks give 0.
                    int progressss = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progressss);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // A paused or canceled timer that still reaches its end must not start the
                // workout.
                if (isPaused || isCanceled) return;

                // Whistle and voice follow the pito and voz preferences, both counted as on when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text_say = getResources().getString(R.string.z01);
                    ttsManager.initQueue(text_say);
                }
                // The bar is emptied because the last tick can leave it above 0.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase8ActivityNivel_3.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it with the same
                // affinity, so back from MainActivity1 doesn't return here.
                finishAffinity();
            }
        }.start();
        // The start cue is queued on every start(), including the restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text_say = getResources().getString(R.string.start2);
            ttsManager.initQueue(text_say);
        }
    }

    @Override
    public void onBackPressed() {
        // Back acts like the close button: it cancels the countdown, finishes and opens
        // RutinasSinEquipActivity.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, RutinasSinEquipActivity.class);
        startActivity(intent);
    }
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device; the listener callbacks do nothing.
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Set only when onPause stopped a running countdown. start() then continues from the last
        // tick, so a countdown paused at 6200 ms left runs a new 6200 ms timer.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still running is stopped and marked for resume; one already
        // paused or canceled by a button stays stopped after return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            // Read and cleared by onResume, so the countdown restarts only once per stop.
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a surviving timer from ticking into views or starting MainActivity1
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * The menu dialog is shown in its constructor. Its two link buttons each start an ACTION_VIEW
     * intent for a fixed URL and leave the dialog open; only the close button dismisses it.
     */
    public class DialogMenu {
        DialogMenu( Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shapes show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the URL in whatever app handles ACTION_VIEW; the countdown flags are
                    // not touched.
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(myIntent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(myIntent);
                }
            });
            dialog.show();
        }
    }
}
