/*
 * Shows a fixed routine of seven exercises, each with a title, a looping GIF read from assets and
 * a 35-second label, and tapping a row opens that exercise's detail screen. A countdown that
 * starts at 10 seconds drives the timer text and progress bar. When it runs out, it plays a
 * whistle, speaks a prompt and jumps to MainActivity1, closing this screen and those beneath it.
 * The button handlers, lifecycle callbacks and the timer share isPaused, isCanceled and
 * timeRemaining. Handlers only set these flags, and the running timer stops itself at its next
 * tick. onPause and onResume use resumeOnReturn to stop and restart a countdown the user did not
 * stop themselves.
 */
package com.veldanex.workoutsuspension.Clases.Clases17;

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
import com.veldanex.workoutsuspension.Clases.Clases17.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase17Activity extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Passed to the ad request in setUpBottomBanner so that this device id is treated as an AdMob
     * test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Created and initialised in onCreate. Every spoken prompt goes through its initQueue, and
     * each prompt is gated by the "voz" preference.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause button, share, the exercise rows and onPause, and cleared only by start().
     * The timer polls it on every tick.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and the exercise rows. Besides stopping the timer, it makes onFinish
     * return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10000 ms and is overwritten on every tick, so a later start() resumes from the
     * last tick instead of from 10 s. Nothing in this class resets it.
     */
    private long timeRemaining = 10000;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_17);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.clases17);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases17);
        ((TextView) findViewById(R.id.text01)).setText(R.string.z55);
        ((TextView) findViewById(R.id.text02)).setText(R.string.z63);
        ((TextView) findViewById(R.id.text03)).setText(R.string.z78);
        ((TextView) findViewById(R.id.text04)).setText(R.string.z84);
        ((TextView) findViewById(R.id.text05)).setText(R.string.z88);
        ((TextView) findViewById(R.id.text06)).setText(R.string.z15);
        ((TextView) findViewById(R.id.text07)).setText(R.string.z39);

        // Each of the seven GIF blocks reads the whole asset into a byte array, hands it to the
        // view and starts the animation. If the asset cannot be opened or read, the IOException is
        // swallowed and that row simply shows no animation.
        GifImageView gif01 = findViewById(R.id.gif01);
        InputStream stream01;
        try {
            stream01 = getAssets().open("z55.gif");
            byte[] bytes = IOUtils.toByteArray(stream01);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        InputStream stream02;
        try {
            stream02 = getAssets().open("z63.gif");
            byte[] bytes = IOUtils.toByteArray(stream02);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        InputStream stream03;
        try {
            stream03 = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(stream03);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        InputStream stream04;
        try {
            stream04 = getAssets().open("z84.gif");
            byte[] bytes = IOUtils.toByteArray(stream04);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        InputStream stream05;
        try {
            stream05 = getAssets().open("z88.gif");
            byte[] bytes = IOUtils.toByteArray(stream05);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        InputStream stream06;
        try {
            stream06 = getAssets().open("z15.gif");
            byte[] bytes = IOUtils.toByteArray(stream06);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        InputStream stream07;
        try {
            stream07 = getAssets().open("z39.gif");
            byte[] bytes = IOUtils.toByteArray(stream07);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }


        ((TextView) findViewById(R.id.secs01)).setText("35");
        ((TextView) findViewById(R.id.secs02)).setText("35");
        ((TextView) findViewById(R.id.secs03)).setText("35");
        ((TextView) findViewById(R.id.secs04)).setText("35");
        ((TextView) findViewById(R.id.secs05)).setText("35");
        ((TextView) findViewById(R.id.secs06)).setText("35");
        ((TextView) findViewById(R.id.secs07)).setText("35");

        // The layout has fifteen exercise row slots. This routine fills the first seven and hides
        // rows 08 to 15 further down.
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
        
        // The titles and descriptions are resolved once here and captured as finals by the row
        // click listeners below.
        final String titu01 = getString(R.string.z55);
        final String des01 = getString(R.string.Desc_z55);
        final String titu02 = getString(R.string.z63);
        final String des02 = getString(R.string.Desc_z63);
        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);
        final String titu04 = getString(R.string.z84);
        final String des04 = getString(R.string.Desc_z84);
        final String titu05 = getString(R.string.z88);
        final String des05 = getString(R.string.Desc_z88);
        final String titu06 = getString(R.string.z15);
        final String des06 = getString(R.string.Desc_z15);
        final String titu07 = getString(R.string.z39);
        final String des07 = getString(R.string.Desc_z39);

        // Every row listener sets both flags, so a running countdown stops at its next tick.
        // Because isPaused is already true when onPause runs, resumeOnReturn stays false and the
        // countdown is not restarted on return; the user must tap continue. The extras carry the
        // title, the description, the GIF asset name and a video id string.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu01);
                myIntent.putExtra("desc", des01);
                myIntent.putExtra("gif", "z55.gif");
                myIntent.putExtra("video", "yadSyxuu0DA");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu02);
                myIntent.putExtra("desc", des02);
                myIntent.putExtra("gif", "z63.gif");
                myIntent.putExtra("video", "W-whbDygCLM");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu03);
                myIntent.putExtra("desc", des03);
                myIntent.putExtra("gif", "z78.gif");
                myIntent.putExtra("video", "P4JLDGwpY1w");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu04);
                myIntent.putExtra("desc", des04);
                myIntent.putExtra("gif", "z84.gif");
                myIntent.putExtra("video", "e84sxfF4Uv0");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu05);
                myIntent.putExtra("desc", des05);
                myIntent.putExtra("gif", "z88.gif");
                myIntent.putExtra("video", "rOk4p4_Rjdc");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu06);
                myIntent.putExtra("desc", des06);
                myIntent.putExtra("gif", "z15.gif");
                myIntent.putExtra("video", "SzlE8B9SV6U");
                Clase17Activity.this.startActivity(myIntent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent myIntent = new Intent(Clase17Activity.this, DetailActivityClases.class);
                myIntent.putExtra("titulo", titu07);
                myIntent.putExtra("desc", des07);
                myIntent.putExtra("gif", "z39.gif");
                myIntent.putExtra("video", "GzjEFH4ioqY");
                Clase17Activity.this.startActivity(myIntent);
            }
        });


        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Draws the bar mirrored, so as the progress value falls on each tick the filled part
        // shrinks toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // This start prompt stays visible until the first tick clears textView2.
        textView2.setText(R.string.start);

        // Must run before any initQueue call. Both start() and the pause button depend on this
        // manager being initialised.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled makes any running timer cancel itself at its next tick and
                // keeps a late onFinish from launching MainActivity1 after the user has left.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set here, so onPause does not mark resumeOnReturn and the
                // countdown stays stopped after the share sheet closes.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        
        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing a DialogMenu builds and shows the dialog, so no reference is kept.
                new DialogMenu(Clase17Activity.this);
            }
        });

        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is set here. If the countdown is running, onPause therefore stops it and
                // marks resumeOnReturn, and onResume restarts it from timeRemaining. The
                // preferences are read at each use rather than cached, so the next prompt sees the
                // current values.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView imageViewContinuar = findViewById(R.id.continuar);
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start();
            }
        });

        final ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "voz" defaults to true when it has never been stored, so speech is on unless it
                // is explicitly turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                // Only the flag is set here. The timer notices it within one 100 ms tick and
                // cancels itself, leaving timeRemaining at the last tick's value for continue.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * The one live countdown. start() cancels any previous instance before replacing it, so two
     * timers do not tick over the same fields.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Called from the continue button and from onResume. It clears both flags, replaces the timer
     * with one starting at timeRemaining, and then queues the start2 speech.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long temp = this.timeRemaining;

        // Counts down from timeRemaining in 100 ms ticks. Pause and cancel are checked inside
        // onTick, so the timer stops at the next tick, up to 100 ms after the flag is set. The last
        // value reached stays in timeRemaining.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(temp, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: at 9450 ms left the text shows "9" and the progress is 94; at 950
                    // ms the text shows "0" and the progress is 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saving each tick's value is what lets pause followed by continue pick up
                    // where the countdown stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A pause or cancel that arrives after the last tick but before the finish
                // callback still prevents the whistle, the speech and the navigation.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the z55 string, which is the same string used above as the first
                    // exercise's title.
                    String text = getResources().getString(R.string.z55);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent activity = new Intent(Clase17Activity.this, MainActivity1.class);
                Clase17Activity.this.startActivity(activity);
                // Passing 0, 0 suppresses the transition animation. finishAffinity then closes
                // this activity and those beneath it in the task with the same affinity, so going
                // back from MainActivity1 does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Queued right after the timer starts, so the spoken start prompt and the countdown begin
        // together.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * A non-static inner class, so its listeners can call the enclosing activity's startActivity.
     * The constructor does all the work of building and showing the dialog.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets the back key dismiss the dialog without the close button.
            dialog.setCancelable(true);
            // The transparent window background leaves only the layout's own drawing visible
            // around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a store listing in whatever app handles the view intent. The dialog is
                    // not dismissed and remains when the user returns.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }

    /**
     * Mirrors the close button and does not call super, so this code alone decides where back
     * navigation goes. isCanceled stops the timer and blocks onFinish.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

    // Admob
    @Override
    public void onResume() {
        super.onResume();
        // Resume ad banner.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is set only by onPause after it interrupted a running countdown. It is
        // cleared before start() so that a later resume does not restart the timer a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // A timer that exists with neither flag set is treated as running. Only in that case is it
        // stopped here and marked for restart in onResume.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        // Pause ad banner.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps any pending tick or finish callback from touching views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy ad banner.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void setUpBottomBanner() {
        // Load the bottom banner ad.
        final AdRequest adRequestBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
