/*
 * Shows a class screen that lists seven exercises and runs a short countdown, then hands off to
 * the first workout screen, MainActivity1. onCreate fills the exercise rows from string resources
 * and GIF assets, wires each row to DetailActivityClases and wires the toolbar and timer buttons.
 * The timer itself is built in start(). The click handlers, the countdown callbacks and the
 * lifecycle methods share isPaused, isCanceled and timeRemaining: handlers only set the flags, the
 * running timer cancels itself on its next tick, and a later start() continues from timeRemaining.
 * onPause and onResume use resumeOnReturn to stop a countdown that was running when the screen was
 * left and to restart it on return.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases2;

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
import com.veldanex.workoutsuspension.Est.Clases.Clases2.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase2Activity extends AppCompatActivity {

    /**
     * Non-static inner class, because its button handlers call the enclosing activity's
     * startActivity. The constructor builds and shows the dialog at once, so callers need not keep
     * the instance.
     */
    public class DialogMenu{
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawing visible,
            // without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            // These views are looked up in the dialog's own content view, so setContentView on the
            // line above must run first.
            final ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = (Button)dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = (Button)dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Opens another app's store listing through ACTION_VIEW. The dialog is not dismissed,
            // so it is still showing when the user comes back.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            // Opens the developer's store page the same way. This also leaves the dialog open.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            dialog.show();
        }
    }

    /**
     * Passed to addTestDevice in setUpBottomBanner so that this device is served test ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    /**
     * Created in onCreate. It queues the spoken cues for start, pause and the hand-off to
     * MainActivity1.
     */
    private TTSManager ttsManager = null;

    private TextView textView,textView2;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Read on every tick and in onFinish. If either flag is true, the running countdown cancels
     * itself and skips the hand-off.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on every tick, so
     * start() after a pause continues from where the countdown stopped rather than from 10 s.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.est_clases_02);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.est_clases_02);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_est_clases_02);

        ((TextView) findViewById(R.id.text01)).setText(R.string.est_30);
        ((TextView) findViewById(R.id.text02)).setText(R.string.est_37);
        ((TextView) findViewById(R.id.text03)).setText(R.string.est_38);
        ((TextView) findViewById(R.id.text04)).setText(R.string.est_40);
        ((TextView) findViewById(R.id.text05)).setText(R.string.est_65);
        ((TextView) findViewById(R.id.text06)).setText(R.string.est_66);
        ((TextView) findViewById(R.id.text07)).setText(R.string.est_39);

        // Each of the seven blocks below reads one GIF asset fully into memory and hands the bytes
        // to its GifImageView. The asset names share their stems with the string resources set
        // above. An IOException is swallowed, which leaves that view empty.
        GifImageView gifImageView = (GifImageView) findViewById(R.id.gif01);
        try {
            final InputStream inputStream = getAssets().open("est_30.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif02);
        try {
            final InputStream inputStream = getAssets().open("est_37.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif03);
        try {
            final InputStream inputStream = getAssets().open("est_38.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif04);
        try {
            final InputStream inputStream = getAssets().open("est_40.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif05);
        try {
            final InputStream inputStream = getAssets().open("est_65.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif06);
        try {
            final InputStream inputStream = getAssets().open("est_66.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        gifImageView = (GifImageView) findViewById(R.id.gif07);
        try {
            final InputStream inputStream = getAssets().open("est_39.gif");
            final byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ((TextView) findViewById(R.id.secs01)).setText("25");
        ((TextView) findViewById(R.id.secs02)).setText("25");
        ((TextView) findViewById(R.id.secs03)).setText("25");
        ((TextView) findViewById(R.id.secs04)).setText("25");
        ((TextView) findViewById(R.id.secs05)).setText("25");
        ((TextView) findViewById(R.id.secs06)).setText("25");
        ((TextView) findViewById(R.id.secs07)).setText("25");

        // All fifteen row containers are looked up. The first seven get click handlers and the
        // other eight are hidden further down.
        final LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);

        // Titles and descriptions are resolved once here. They are captured as final locals by the
        // row click handlers below.
        final String titu01 = getString(R.string.est_30);
        final String des01 = getString(R.string.Desc_est_30);
        final String titu02 = getString(R.string.est_37);
        final String des02 = getString(R.string.Desc_est_37);
        final String titu03 = getString(R.string.est_38);
        final String des03 = getString(R.string.Desc_est_38);
        final String titu04 = getString(R.string.est_40);
        final String des04 = getString(R.string.Desc_est_40);
        final String titu05 = getString(R.string.est_65);
        final String des05 = getString(R.string.Desc_est_65);
        final String titu06 = getString(R.string.est_66);
        final String des06 = getString(R.string.Desc_est_66);
        final String titu07 = getString(R.string.est_39);
        final String des07 = getString(R.string.Desc_est_39);

        // Sets both flags before leaving, so a running countdown cancels on its next tick and
        // cannot open MainActivity1 while the detail screen shows. Because isPaused is already
        // true when onPause runs, resumeOnReturn stays false and nothing restarts on return; the
        // continue button resumes from timeRemaining. The extras give DetailActivityClases the
        // title, description, GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif","est_30.gif");
                intent.putExtra("video","O9AK6EPr034");
                startActivity(intent);
            }
        });
        // Same pattern as the first row. Rows three to seven differ only in their strings, GIF
        // asset and video id.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif","est_37.gif");
                intent.putExtra("video","LtVAGRJB0F8");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif","est_38.gif");
                intent.putExtra("video","3HSs4HsqyOk");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif","est_40.gif");
                intent.putExtra("video","GvLas8jRofU");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif","est_65.gif");
                intent.putExtra("video","B2yJa7jkdio");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif","est_66.gif");
                intent.putExtra("video","lYd94d2m5gI");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                final Intent intent = new Intent(Clase2Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif","est_39.gif");
                intent.putExtra("video","gNMPV1MlQ-o");
                startActivity(intent);
            }
        });


        // Rows eight to fifteen have no exercise here. GONE removes them from the layout instead
        // of leaving empty space.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);


        //PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Loads an ad into the bottom banner. The banner is paused, resumed and destroyed in step
        // with this activity's lifecycle below.
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as its progress
        // falls to zero.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Shows the start prompt until the first running tick clears this text.
        textView2.setText(R.string.start);

        //Iniciar TTS
        ttsManager = new TTSManager();
        // Initialised here because start() and the pause button queue speech through it.
        ttsManager.init(this);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the countdown cancelled so no late onFinish can open MainActivity1. The
                // screen then closes and RutinasEstiramientos opens in its place.
                isCanceled = true;
                finish();

                startActivity(new Intent(getApplicationContext(), RutinasEstiramientos.class));
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only isPaused, so the countdown stops on its next tick. onPause then sees
                // isPaused true and does not flag a restart, so the continue button is needed to
                // resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.buttonMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor shows the dialog itself. The local is not used afterwards.
                DialogMenu d = new DialogMenu(Clase2Activity.this);
            }
        });

        ((ImageView) findViewById(R.id.buttonEditar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the flags alone. If the countdown is running, onPause cancels it and sets
                // resumeOnReturn, so it restarts from timeRemaining when this screen is shown
                // again.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Default preferences hold the "voz" and "pito" switches. Both are read afresh each time
        // they are used, so both count as true when unset and a settings change applies at once.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a new timer; start() cancels any timer still running first.
                start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speech is queued only when "voz" is on. The pause itself always happens through
                // the flag below.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The timer is not cancelled here. Its next tick, at most 100 ms later, sees the
                // flag and cancels, keeping the last timeRemaining for a later start().
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * The current countdown, kept so start(), onPause and onDestroy can cancel it. It stays null
     * until the first start().
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Called from the continue button and from onResume. It clears both flags first, because the
     * new timer's first tick would otherwise cancel it at once. It then replaces any existing
     * timer with a new one for timeRemaining at 100 ms steps and queues the start2 cue.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause, close, back and exercise taps only set these flags, and the next tick, at
                // most 100 ms later, cancels the timer. Other exit paths are stopped by onPause
                // and onDestroy.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Example: millisUntilFinished 7450 shows "7" by integer division and sets
                    // progress to 74. From the initial 10000 ms the progress runs from 100 down
                    // toward 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);
                    // Saved every tick, so a pause loses at most one 100 ms step.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Covers flags set after the last tick, so a paused or cancelled countdown never
                // opens the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken text is the first exercise's title, est_30. It announces the
                    // exercise MainActivity1 opens next.
                    String text = getResources().getString(R.string.est_30);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // The hand-off happens only after the optional whistle and speech have been
                // started.
                Intent intent = new Intent(Clase2Activity.this, MainActivity1.class);
                Clase2Activity.this.startActivity(intent);
                // Disables the transition animation so the workout screen appears directly.
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from MainActivity1 does not return to this list.
                finishAffinity();
            }
        }.start();

        // Queued after the timer starts, so this cue plays on every start(), including the restart
        // from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Behaves like the close button: it cancels the countdown through the flag and opens
     * RutinasEstiramientos. super.onBackPressed is not called, so the default back handling does
     * not run.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;

        finish();

        startActivity(new Intent(Clase2Activity.this, RutinasEstiramientos.class));
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device. Both listener callbacks below do nothing.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is still running is stopped and flagged for restart. If a handler
        // already paused or cancelled it, resumeOnReturn stays false and the countdown stays
        // stopped on return. isPaused is set so the flags match the stopped timer until start()
        // clears them.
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
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start(), so the restart happens once and a later onResume
        // does not repeat it.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps the tick and finish callbacks from updating views or starting
        // MainActivity1 after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
