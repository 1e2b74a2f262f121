/*
 * Shows one workout class of seven exercises, each with a title, a looping gif and a seconds
 * label, and runs a countdown before the workout screen opens. Tapping an exercise stops the
 * countdown and opens a detail screen with that exercise's title, description, gif asset name and
 * video id. The start and pause buttons drive the countdown through the shared flags isPaused and
 * isCanceled and the saved timeRemaining. When the countdown ends it can whistle and speak,
 * depending on the "pito" and "voz" preferences, then opens MainActivity1 and finishes the task's
 * activities. onPause and onResume pause and resume the bottom banner ad and stop and restart a
 * running countdown.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases10;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Owns the countdown state: timeRemaining, the two stop flags and the timer object. All of them
 * are read and written only on the main thread, through click listeners, timer callbacks and
 * lifecycle methods.
 */
public class Clase10Activity extends AppCompatActivity {

    /**
     * Passed to the ad request builder in setUpBottomBanner as a registered test device; nothing
     * else reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * Created in onCreate. Every spoken prompt in this class is queued through initQueue on this
     * object.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, by any exercise tap and by onPause. The timer cancels itself at its
     * next tick while this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen or closes this one. Like isPaused, it stops the
     * timer at its next tick and blocks onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds still to count, so 10000 is a ten-second countdown. Each live tick overwrites
     * it, so after a pause start() continues from the remainder and does not restart from ten
     * seconds.
     */
    private long timeRemaining = 10000;
    /**
     * Read at each prompt rather than cached as booleans, so changes made in the settings screen
     * apply the next time a sound would play.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the rotation-driven recreation that would reset timeRemaining
        // to its initial 10000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_10);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.est_clases_10);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_est_clases_10);

        ((TextView) findViewById(R.id.text01)).setText(R.string.est_04); //ejercicio 01
        ((TextView) findViewById(R.id.text02)).setText(R.string.est_05); //ejercicio 02
        ((TextView) findViewById(R.id.text03)).setText(R.string.est_37); //ejercicio 03
        ((TextView) findViewById(R.id.text04)).setText(R.string.est_38); //ejercicio 04
        ((TextView) findViewById(R.id.text05)).setText(R.string.est_64);    //ejercicio 05
        ((TextView) findViewById(R.id.text06)).setText(R.string.est_75);    //ejercicio 06
        ((TextView) findViewById(R.id.text07)).setText(R.string.est_76);    //ejercicio 07

        // Each gif is read fully from assets into a byte array and handed to the view. If the
        // asset can't be opened, that view stays blank and setup carries on with the next one.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("est_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("est_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("est_37.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("est_38.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("est_64.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("est_75.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("est_76.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("25");
        ((TextView) findViewById(R.id.secs02)).setText("25");
        ((TextView) findViewById(R.id.secs03)).setText("25");
        ((TextView) findViewById(R.id.secs04)).setText("25");
        ((TextView) findViewById(R.id.secs05)).setText("25");
        ((TextView) findViewById(R.id.secs06)).setText("25");
        ((TextView) findViewById(R.id.secs07)).setText("25");


        // These seven are final because the anonymous click listeners below capture them.
        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        // The shared layout has fifteen exercise slots. This class fills seven, and the remaining
        // eight are hidden further down.
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured by the listeners. Each pair
        // must match the gif and video passed in the same listener.
        final String titu01 = getString(R.string.est_04);
        final String des01 = getString(R.string.Desc_est_04);

        final String titu02 = getString(R.string.est_05);
        final String des02 = getString(R.string.Desc_est_05);

        final String titu03 = getString(R.string.est_37);
        final String des03 = getString(R.string.Desc_est_37);

        final String titu04 = getString(R.string.est_38);
        final String des04 = getString(R.string.Desc_est_38);

        final String titu05 = getString(R.string.est_64);
        final String des05 = getString(R.string.Desc_est_64);

        final String titu06 = getString(R.string.est_75);
        final String des06 = getString(R.string.Desc_est_75);

        final String titu07 = getString(R.string.est_76);
        final String des07 = getString(R.string.Desc_est_76);

        // Each exercise listener sets both flags before opening the detail screen. Because
        // isPaused is already true when onPause runs, resumeOnReturn stays false, so the countdown
        // does not restart by itself on return; the user presses start again.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "est_04.gif");
                intent.putExtra("video", "ydIw8LBEdWA");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "est_05.gif");
                intent.putExtra("video", "ovXTARl9d9w");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "est_37.gif");
                intent.putExtra("video", "LtVAGRJB0F8");
                startActivity(intent);

            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "est_38.gif");
                intent.putExtra("video", "3HSs4HsqyOk");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "est_64.gif");
                intent.putExtra("video", "9NIxbrYrH_M");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "est_75.gif");
                intent.putExtra("video", "NUz54yGW9to");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase10Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "est_76.gif");
                intent.putExtra("video", "9NuI7mUyGW8");
                startActivity(intent);
            }
        });

        // Hiding the unused slots with GONE rather than INVISIBLE removes their space from the
        // list.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        //show adView
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end. As the progress
        // value falls each tick, the bar shrinks toward the rotated start.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The big timer text stays unset until the first tick. The first tick clears this start
        // label.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // init receives the activity as its context, so speech is tied to this screen's lifetime.
        ttsManager.init(this);


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stops the countdown at its next tick. Without it, onFinish could still
                // open the workout screen after the user has left.
                isCanceled = true;
                finish();
                Intent intent = new Intent(getApplicationContext(), RutinasEstiramientos.class);
                startActivity(intent);
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops for the share sheet. It is not
                // resumed by itself when the user returns.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the DialogMenu shows it; the instance is not kept. The countdown is not
                // touched, so it keeps running behind the dialog.
                new DialogMenu(Clase10Activity.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are left alone here. If the countdown is running, onPause stops it and
                // onResume restarts it when the user comes back from settings.
                Intent intent = new Intent(getApplication(), UserSettingsActivity.class);
                startActivity(intent);
            }
        });

        // Assigned before any click can reach start() or the pause listener, both of which read
        // it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView stopButton = (ImageView) findViewById(R.id.pausa);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "voz" preference defaults to true, so the spoken prompt plays unless the
                // user has turned it off.
                if (sharedPref.getBoolean("voz", true)) {
                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }
                // Only the flag changes here. The timer itself cancels at its next tick, and
                // timeRemaining keeps the last ticked value for the next start().
                isPaused = true;
            }

        });

        onNewIntent(getIntent());
    }

    /**
     * Holds at most one live timer. start() cancels any previous one before replacing it, so two
     * timers never write timeRemaining at once.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then starts a fresh timer for the saved timeRemaining. Pressing start
     * while already running restarts the countdown from the last ticked value rather than adding a
     * second timer.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Copied into a final local so the timer's length is fixed when it is built, even though
        // onTick keeps updating the field.
        final long mTotaltime = timeRemaining;

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(mTotaltime, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel are checked here, so the timer stops at its next tick
                // (within about 100 ms) and not on the click itself. A new start() begins a fresh
                // timer from the saved timeRemaining.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is counted in tenths of a second. For example, 7350 ms remaining
                    // shows "7" in the text and sets progress to 73, and the initial 10000 ms maps
                    // to 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on every live tick, so after a pause the remainder is at most one 100
                    // ms interval behind what was shown.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // A tick can cancel the timer just before it ends. This guard stops a paused or
                // closed screen from whistling, speaking or jumping to the workout.
                if (isPaused || isCanceled) return;

                // "pito" defaults to true, so the whistle plays unless it has been turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The prompt spoken here is the est_04 string, the same title shown for the
                    // first exercise in the list.
                    String mText = getResources().getString(R.string.est_04);
                    ttsManager.initQueue(mText);
                }

                // Clearing the bar before leaving means a stale sliver of progress is not visible
                // during the transition.
                progressBar.setProgress(0);

                // The workout screen opens with no animation. finishAffinity then closes this
                // activity and those below it in the task, so Back from the workout does not
                // return here.
                Intent intent = new Intent(Clase10Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start prompt is queued after the timer begins, so speech does not delay the
        // countdown.
        if (sharedPref.getBoolean("voz", true)) {
            String start2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(start2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does the same as the close button: it stops the countdown, finishes this screen and
        // opens the routine list.
        isCanceled = true;
        finish();
        Intent intent = new Intent(this, RutinasEstiramientos.class);
        startActivity(intent);
    }

    private void setUpBottomBanner() {
        // Registering the test device only affects that device's ad responses; other devices get a
        // normal request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty, so ad loading and closing change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Inner, not static, so the startActivity calls in its listeners run on the enclosing
     * activity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            // Built from the passed context, which is always this activity here.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it, in addition to the close
            // icon.
            dialog.setCancelable(true);
            // A transparent window background lets the menu layout's own background and shape show
            // instead of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Both store buttons open their page with ACTION_VIEW and leave the dialog open. It is
            // still showing when the user returns.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });
            // show() is the last step so the listeners are attached before the user can touch
            // anything.
            dialog.show();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Restarts only a countdown that onPause itself stopped. Countdowns stopped by pause,
        // share or an exercise tap stay stopped.
        if (resumeOnReturn) {
            // The flag is cleared before start() so a later onResume without a fresh pause can't
            // restart the countdown twice.
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Called when the activity is paused
     */
    @Override
    public void onPause() {
        super.onPause();

        // Acts only on a live countdown, meaning a timer exists and neither flag is set. Setting
        // isPaused here makes start() the only way to run it again, and resumeOnReturn is how
        // onResume knows to call it.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onFinish can't open the workout screen after this activity is
        // gone. The banner is destroyed after it for the same reason.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
