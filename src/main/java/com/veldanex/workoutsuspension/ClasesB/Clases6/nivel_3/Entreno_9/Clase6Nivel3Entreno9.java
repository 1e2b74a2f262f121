/*
 * Shows one suspension-workout session and runs a short countdown that leads into MainActivity1.
 * onCreate fills ten exercise rows with titles, looping GIF assets and links to a detail screen,
 * hides the unused rows, and sets up the banner ad, text-to-speech and toolbar buttons. The
 * countdown is coordinated through the isPaused and isCanceled flags, which the buttons, the
 * lifecycle callbacks and the timer all share. The flags only ask the timer to stop; the timer's
 * own tick cancels it, and timeRemaining keeps the last tick so start() can pick up from there.
 * onPause and onResume stop a running countdown when the screen is left and start it again on
 * return. When the countdown reaches zero, the activity plays the whistle and speech, opens
 * MainActivity1 and finishes itself along with the activities below it that share its affinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9;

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
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_9.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno9 extends AppCompatActivity {

    /**
     * Read live on every use with the key defaults shown, so a preference changed in the settings
     * screen takes effect the next time it is read. It is assigned near the end of onCreate, but
     * only click handlers and the timer read it, and none of them can run before onCreate returns.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate. The pause button, start() and onFinish speak through
     * it, each only while the "voz" preference is on, which it is by default.
     */
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private TextView textView, textView2;
    /**
     * A request to stop the countdown at its next tick. The pause, share and exercise-row handlers
     * set it, onPause sets it when it stops the timer, and start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, the back key and the exercise rows. It stops the countdown like
     * isPaused, and it also keeps onPause from scheduling an automatic restart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown. It starts at 10000, each tick overwrites it, and start()
     * builds the next timer from it, so pausing and continuing resumes rather than restarting.
     */
    private long timeRemaining = 10000;

    /**
     * Passed to the ad request as a registered test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing here saves the timer into savedInstanceState, so if the activity were recreated
        // the countdown would start again from its initial ten seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia17);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_11);

        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);
        ((TextView) findViewById(R.id.text09)).setText(R.string.trx_07);
        ((TextView) findViewById(R.id.text10)).setText(R.string.trx_08);

        // Each GIF block reads the whole asset into memory through IOUtils, hands the bytes to the
        // view and starts the animation. If the asset cannot be read, that view stays empty and
        // setup moves on to the next row.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream inputStream = getAssets().open("trx_11.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream inputStream = getAssets().open("trx_02.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_01.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_03.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_04.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_05.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_06.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = findViewById(R.id.gif09);
        try {
            InputStream inputStream = getAssets().open("trx_07.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = findViewById(R.id.gif10);
        try {
            InputStream inputStream = getAssets().open("trx_08.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("40");
        ((TextView) findViewById(R.id.secs02)).setText("40");
        ((TextView) findViewById(R.id.secs03)).setText("40");
        ((TextView) findViewById(R.id.secs04)).setText("40");
        ((TextView) findViewById(R.id.secs05)).setText("40");
        ((TextView) findViewById(R.id.secs06)).setText("40");
        ((TextView) findViewById(R.id.secs07)).setText("40");
        ((TextView) findViewById(R.id.secs08)).setText("40");
        ((TextView) findViewById(R.id.secs09)).setText("40");
        ((TextView) findViewById(R.id.secs10)).setText("40");

        // The layout has fifteen exercise rows. This session uses the first ten and hides the rest
        // further down.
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

        // Read once into final locals so the anonymous click listeners below can capture them.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);

        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);

        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);

        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);

        final String titu05 = getString(R.string.trx_03);
        final String des05 = getString(R.string.trx_03);

        final String titu06 = getString(R.string.trx_04);
        final String des06 = getString(R.string.trx_04);

        final String titu07 = getString(R.string.trx_05);
        final String des07 = getString(R.string.trx_05);

        final String titu08 = getString(R.string.trx_06);
        final String des08 = getString(R.string.trx_06);

        final String titu09 = getString(R.string.trx_07);
        final String des09 = getString(R.string.trx_07);

        final String titu10 = getString(R.string.trx_08);
        final String des10 = getString(R.string.trx_08);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting both flags stops a running countdown at its next tick. Because
                // isCanceled is also set, onPause will not schedule a restart, so on return the
                // countdown stays stopped until continue is tapped.
                isPaused = true;
                isCanceled = true;
                // The detail screen receives the title, the description, the GIF asset name and a
                // video id string as extras. Each row passes its own four values.
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu01);
                detailIntent.putExtra("desc", des01);
                detailIntent.putExtra("gif", "trx_11.gif");
                detailIntent.putExtra("video", "Fk57kheTfgQ");
                startActivity(detailIntent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu02);
                detailIntent.putExtra("desc", des02);
                detailIntent.putExtra("gif", "trx_15.gif");
                detailIntent.putExtra("video", "1vX7DHlMyOo");
                startActivity(detailIntent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu03);
                detailIntent.putExtra("desc", des03);
                detailIntent.putExtra("gif", "trx_02.gif");
                detailIntent.putExtra("video", "S8EtXsz4uhk");
                startActivity(detailIntent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu04);
                detailIntent.putExtra("desc", des04);
                detailIntent.putExtra("gif", "trx_01.gif");
                detailIntent.putExtra("video", "zo6UENcKIsg");
                startActivity(detailIntent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu05);
                detailIntent.putExtra("desc", des05);
                detailIntent.putExtra("gif", "trx_03.gif");
                detailIntent.putExtra("video", "71elshiqis0");
                startActivity(detailIntent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu06);
                detailIntent.putExtra("desc", des06);
                detailIntent.putExtra("gif", "trx_04.gif");
                detailIntent.putExtra("video", "YydaGr2-88o");
                startActivity(detailIntent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu07);
                detailIntent.putExtra("desc", des07);
                detailIntent.putExtra("gif", "trx_05.gif");
                detailIntent.putExtra("video", "Le_HtGd7_SU");
                startActivity(detailIntent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu08);
                detailIntent.putExtra("desc", des08);
                detailIntent.putExtra("gif", "trx_06.gif");
                detailIntent.putExtra("video", "k7OD8v9VTC8");
                startActivity(detailIntent);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu09);
                detailIntent.putExtra("desc", des09);
                detailIntent.putExtra("gif", "trx_07.gif");
                detailIntent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(detailIntent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent detailIntent = new Intent(Clase6Nivel3Entreno9.this, DetailActivityClases.class);
                detailIntent.putExtra("titulo", titu10);
                detailIntent.putExtra("desc", des10);
                detailIntent.putExtra("gif", "trx_08.gif");
                detailIntent.putExtra("video", "puC1GZkIyxA");
                startActivity(detailIntent);
            }
        });

        // Rows eleven to fifteen are removed from the layout with GONE rather than hidden, so they
        // take no space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);

        // The bar is turned 180 degrees, so it appears to drain from the opposite end while the
        // countdown lowers its progress.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // This start prompt stays until the first tick of the countdown clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Initialised here, before any handler or the timer can queue speech through it.
        ttsManager.init(this);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled lets any running timer cancel itself and blocks onFinish from
                // navigating. The close button then returns to the level list the same way the
                // back key does.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only isPaused is set, so onPause will not schedule a restart, and the countdown
                // stays stopped after the share chooser closes until continue is tapped.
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
                // Creating the object is enough, because the DialogMenu constructor builds and
                // shows the dialog itself.
                new DialogMenu(Clase6Nivel3Entreno9.this);
            }
        });

        ((ImageView) findViewById(R.id.buttonEditar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No flag is set here. If the countdown is running, onPause stops it when settings
                // opens and onResume restarts it from timeRemaining on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts the countdown the first time, or continues it after a pause from the last
                // recorded timeRemaining.
                start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When voice is enabled the pause prompt is queued before the flag is set. The
                // timer notices the flag on its next tick.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // This only flags the pause. The countdown actually stops at its next tick, and
                // timeRemaining then holds the value from the last tick that ran.
                isPaused = true;
            }
        });

        // This class has no onNewIntent override, so the launch intent goes to the inherited
        // implementation.
        onNewIntent(getIntent());
    }

    /**
     * At most one timer is meant to run. start() cancels the previous one before it replaces this
     * reference.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with a new one that counts down from
     * timeRemaining with a 100 ms step, and then queues the start announcement. Calling it twice
     * in a row leaves only the newest timer running.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Without this cancel, continuing while an old timer was still alive would leave two
        // timers updating the views and racing to finish.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons only set flags. The running timer notices them on
                // its next tick, so it can run up to about 100 ms more before it stops itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, rounded down: 7350 ms shows "7", and anything under 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");

                    // One unit is a tenth of a second. 10000 ms gives 100 and 7350 ms gives 73, so
                    // the bar shrinks as time runs out.
                    int progress = (int) (millisUntilFinished / 100);

                    progressBar.setProgress(progress);

                    // This is recorded only on ticks that run normally. After a pause at 6230 ms,
                    // the next start() counts down from 6230 and shows "6" with progress 62.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // This covers a stop requested after the last tick but before the finish callback,
                // so a paused or canceled countdown never plays the whistle or leaves the screen.
                if (isPaused || isCanceled) return;
                // The whistle is controlled by the "pito" preference, which defaults to on when
                // the key has never been saved.
                boolean SwitchPitoActivo = sharedPref.getBoolean("pito", true);

                if(SwitchPitoActivo) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    // The announcement uses the trx_11 string, the same string shown for the first
                    // exercise row.
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase6Nivel3Entreno9.this, MainActivity1.class);
                startActivity(intent);
                // Passing zero for both animations makes MainActivity1 appear without a
                // transition.
                overridePendingTransition(0, 0);
                // Called after startActivity, so the new screen is already requested when this
                // activity and the ones below it with the same affinity are closed.
                finishAffinity();
            }
        }.start();

        // The start announcement is queued right after the timer starts, on every continue as well
        // as on the first start.
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {

        // Same behaviour as the close button. The flag stops the timer and blocks onFinish, then
        // the level list is opened in place of the default back navigation.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    /**
     * Builds the ad request with DEVICE_ID registered as a test device and loads it into the
     * bottom banner. The listener attached afterwards has empty callbacks.
     */
    private void setUpBottomBanner() {
        // Creating an AdRequest and loading it
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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

        // mBottomBanner is assigned in onCreate, so the null check only matters if that lookup
        // returned null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so each stop made by onPause leads to exactly
        // one automatic restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running gets stopped and marked for restart. If the
        // user already paused or canceled it, onResume leaves it alone.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // The timer is cancelled directly here instead of waiting for the next tick, because
            // tick callbacks are not expected while the screen is not in the foreground.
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
        // Cancelling here keeps the timer from calling back into views and starting MainActivity1
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class so its click handlers can call the enclosing activity's startActivity. It
     * keeps no reference to the dialog after showing it.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes the dialog without using the close button.
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Pro = dialog.findViewById(R.id.buttonPro);
            Button OtherApps = dialog.findViewById(R.id.buttonOtherApps);

            // The close icon is the only handler that dismisses the dialog. The two link buttons
            // leave it open behind the page they launch.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ACTION_VIEW intent with a web URL lets the system choose which app opens
                    // the store page.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            OtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the developer's store listing page the same way, through the system's
                    // handler for the URL.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }
}
