/*
 * Runs one stretching class screen: it fills a shared layout with seven exercises, each with a
 * title, a looping GIF read from assets and a click that opens its detail screen, and hides the
 * unused rows. The play button starts a countdown from timeRemaining (10 s at first). It ticks
 * every 100 ms and updates the seconds text, the progress bar and timeRemaining. The isPaused and
 * isCanceled flags are shared by the buttons, the lifecycle methods and the timer, and they stop
 * the countdown on its next tick; play restarts it from the stored time. When it reaches zero, the
 * screen whistles and speaks according to the "pito" and "voz" preferences, then moves to
 * MainActivity1. onPause stops a running countdown and onResume restarts it, and the bottom banner
 * follows the same pause, resume and destroy calls.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases11;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases11.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase11Activity extends AppCompatActivity {

    /**
     * Passed as the test device identifier when setUpBottomBanner builds its ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, by the share button, by exercise clicks and by onPause. It is read
     * by the running timer on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, the back key and the exercise clicks. Like isPaused, it makes the
     * timer stop at its next tick, and only start() clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. Each tick overwrites it and start() builds a new timer
     * from it, so pausing at 6400 ms and pressing play counts down from 6400 ms rather than from
     * 10000.
     */
    private long timeRemaining = 10000L;
    /**
     * Shows the whole seconds left, written on each running tick.
     */
    private TextView textView;
    /**
     * Holds the start prompt until the first running tick blanks it.
     */
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) keys. Both count as on
     * when the key is absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout has fifteen exercise rows with numbered ids. This class fills seven of them
        // and hides the rest further down.
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_12);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.est_clases_11);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_est_clases_11);

        ((TextView) findViewById(R.id.text01)).setText(R.string.est_70);
        ((TextView) findViewById(R.id.text02)).setText(R.string.est_71);
        ((TextView) findViewById(R.id.text03)).setText(R.string.est_72);
        ((TextView) findViewById(R.id.text04)).setText(R.string.est_73);
        ((TextView) findViewById(R.id.text05)).setText(R.string.est_74);
        ((TextView) findViewById(R.id.text06)).setText(R.string.est_45);
        ((TextView) findViewById(R.id.text07)).setText(R.string.est_46);

        // Each GIF block reads the whole asset into memory and hands the bytes to its view. If
        // opening or reading throws IOException, that view is left without an animation and setup
        // goes on. Asset names match the text rows, est_70 to est_74 and then est_45 and est_46.
        GifImageView gifImageView01;
        gifImageView01 = (GifImageView) findViewById(R.id.gif01);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_70.gif"));
            gifImageView01.setBytes(bytes);
            gifImageView01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView02;
        gifImageView02 = (GifImageView) findViewById(R.id.gif02);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_71.gif"));
            gifImageView02.setBytes(bytes);
            gifImageView02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView03;
        gifImageView03 = (GifImageView) findViewById(R.id.gif03);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_72.gif"));
            gifImageView03.setBytes(bytes);
            gifImageView03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView04;
        gifImageView04 = (GifImageView) findViewById(R.id.gif04);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_73.gif"));
            gifImageView04.setBytes(bytes);
            gifImageView04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView05;
        gifImageView05 = (GifImageView) findViewById(R.id.gif05);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_74.gif"));
            gifImageView05.setBytes(bytes);
            gifImageView05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView06;
        gifImageView06 = (GifImageView) findViewById(R.id.gif06);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_45.gif"));
            gifImageView06.setBytes(bytes);
            gifImageView06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gifImageView07;
        gifImageView07 = (GifImageView) findViewById(R.id.gif07);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("est_46.gif"));
            gifImageView07.setBytes(bytes);
            gifImageView07.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("25");
        ((TextView) findViewById(R.id.secs02)).setText("25");
        ((TextView) findViewById(R.id.secs03)).setText("25");
        ((TextView) findViewById(R.id.secs04)).setText("25");
        ((TextView) findViewById(R.id.secs05)).setText("25");
        ((TextView) findViewById(R.id.secs06)).setText("25");
        ((TextView) findViewById(R.id.secs07)).setText("25");

        // The seconds labels set above always read 25 and are display only, because the countdown
        // uses timeRemaining. All fifteen rows are looked up: rows 1 to 7 get click listeners and
        // rows 8 to 15 are hidden.
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here and captured by the row listeners. They
        // are final so the anonymous classes can use them.
        final String titu01 = getString(R.string.est_70);
        final String des01 = getString(R.string.Desc_est_70);

        final String titu02 = getString(R.string.est_71);
        final String des02 = getString(R.string.Desc_est_71);

        final String titu03 = getString(R.string.est_72);
        final String des03 = getString(R.string.Desc_est_72);

        final String titu04 = getString(R.string.est_73);
        final String des04 = getString(R.string.Desc_est_73);

        final String titu05 = getString(R.string.est_74);
        final String des05 = getString(R.string.Desc_est_74);

        final String titu06 = getString(R.string.est_45);
        final String des06 = getString(R.string.Desc_est_45);

        final String titu07 = getString(R.string.est_46);
        final String des07 = getString(R.string.Desc_est_46);

        // Every row click sets both flags, so a running countdown stops on its next tick. Because
        // the flags are set before the detail screen pauses this one, onPause does not set
        // resumeOnReturn, and the countdown stays stopped until play is pressed. The extras carry
        // the title, the description, the GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "est_70.gif");
                intent.putExtra("video", "5TSZyxa5C6E");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "est_71.gif");
                intent.putExtra("video", "iGh0VLj7-vk");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "est_72.gif");
                intent.putExtra("video", "w6BsylXD_jA");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "est_73.gif");
                intent.putExtra("video", "8tOrR8wvCLw");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "est_74.gif");
                intent.putExtra("video", "kxjVfecBkgk");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "est_45.gif");
                intent.putExtra("video", "THWOmmaZbug");
                Clase11Activity.this.startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase11Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "est_46.gif");
                intent.putExtra("video", "yuGOh58qSu0");
                Clase11Activity.this.startActivity(intent);
            }
        });

        // Eight rows stay unused because this class lists seven exercises.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The banner must be found before setUpBottomBanner runs, since that method uses the field
        // directly.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The half-turn rotation draws the bar from the opposite end. Progress is the remaining
        // time divided by 100, so the bar shrinks as the countdown runs.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        // Speech is set up before any handler can queue text. All spoken output in this class goes
        // through initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(Clase11Activity.this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled before finishing lets a running timer cancel itself on its
                // next tick, and keeps onFinish from opening MainActivity1. Then the routines list
                // is opened.
                isCanceled = true;
                Clase11Activity.this.finish();
                startActivity(new Intent(getApplicationContext(), RutinasEstiramientos.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Share only pauses. The flag is set before the chooser covers this screen, so
                // onPause finds the timer paused and does not schedule a restart; the user must
                // press play again.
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
                // The constructor builds and shows the dialog itself. The object is not kept.
                new Clase11Activity.DialogMenu(Clase11Activity.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is changed here. If the countdown is running, onPause stops it when
                // settings opens and onResume restarts it on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned after the listeners are registered but before any click can run, since clicks
        // arrive only after onCreate returns. start() and the pause handler read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Safe to press while a countdown already runs, because start() cancels the old
                // timer before making a new one.
                start();
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the pause when speech is on, then the timer stops on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Passes the launching intent to the inherited onNewIntent, since this class does not
        // override it.
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any running timer with one for timeRemaining, and announces the
     * start when speech is on.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Without this cancel, pressing play twice would leave two timers writing timeRemaining
        // and both reaching onFinish.
        if (countDownTimer != null) countDownTimer.cancel();
        // The 100 ms interval drives the progress bar in tenths of a second.
        countDownTimer = new CountDownTimer(timeRemaining, 100){

            public void onTick(long millisUntilFinished) {

                // Apart from onPause, pausing or cancelling never stops the timer directly. The
                // flags are checked here, so the timer stops on its next tick, at most about 100 ms
                // later, and timeRemaining keeps the last shown value.
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value: 9950 ms shows "9" and 999 ms shows "0".
                    String text = String.valueOf(millisUntilFinished / 1000);

                    textView.setText(text);
                    textView2.setText("");

                    // From the 10 s start, progress runs from 100 down toward 0. For example, 9950
                    // ms gives 99.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);

                    // Storing the last shown value is what lets play resume from here after a
                    // pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            // Runs only if the countdown reached zero without being paused or cancelled, because
            // cancel() prevents it.
            public void onFinish(){
                // Stops the zero-time actions if a flag was set after the last tick.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the title string of the first exercise in this list, est_70.
                    String text = getResources().getString(R.string.est_70);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // Opens MainActivity1 with no transition animation. finishAffinity then closes
                // this activity and those below it in the task with the same affinity, so back
                // from MainActivity1 does not return here.
                Intent startNextActivity = new Intent(Clase11Activity.this, MainActivity1.class);
                Clase11Activity.this.startActivity(startNextActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Spoken right after the timer starts, so it overlaps the first ticks.
        if (sharedPref.getBoolean("voz", true)) {
            String gif = getResources().getString(R.string.start2);
            ttsManager.initQueue(gif);
        }
    }

    /**
     * Non-static, so its listeners can call the activity's startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses the dialog.
            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own drawing visible.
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

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a store page through ACTION_VIEW, leaving the choice of handler to the
                    // system.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the developer's store listing, also through ACTION_VIEW.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: it cancels the countdown through the flag, finishes this
        // screen and opens the routines list.
        isCanceled = true;
        Clase11Activity.this.finish();
        startActivity(new Intent(this, RutinasEstiramientos.class));
    }

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // Marks the given device as a test device in the request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
                ;
            }
            @Override
            public void onAdClosed()
            {
                ;
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // The banner is paused and resumed together with the activity.
        if(mBottomBanner != null)
            mBottomBanner.resume();

        // The flag is cleared before start() runs, so a later onResume does not restart the
        // countdown a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Only a running countdown is stopped here. It is cancelled at once, not on the next tick,
        // because the screen is leaving the foreground. Setting isPaused and resumeOnReturn
        // records that onResume should start it again from timeRemaining.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            isPaused = true;
            resumeOnReturn = true;
        }

        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further ticks, and keeps onFinish from touching views or opening
        // MainActivity1 after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Releases the banner together with the activity.
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
