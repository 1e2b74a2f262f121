/*
 * Shows the overview of one workout before it starts: ten exercise rows with names, looping GIFs
 * and 40-second labels, plus a 10-second start countdown. Continue calls start(), which builds a
 * CountDownTimer from timeRemaining. Pause, row taps, close and back only set isPaused or
 * isCanceled, and the timer cancels itself on its next tick. When the countdown ends it whistles,
 * speaks the first exercise, and opens MainActivity1 while closing this screen. onPause and
 * onResume use resumeOnReturn to stop a running countdown while the screen is hidden and restart
 * it on return.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_7.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno7 extends AppCompatActivity {

    /**
     * Marks a device as a test device in the banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Second timer label. It shows the start text until the first running tick clears it.
     */
    private TextView textView2;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the share button, row taps and onPause, and cleared by start(). The
     * running timer reads it on every tick.
     */
    private boolean isPaused = false;
    private CountDownTimer timer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;
    /**
     * Set by row taps, close and back. Like isPaused it stops the timer, and it also keeps onPause
     * from scheduling a restart, so after a row tap the countdown waits for continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the start countdown. It is 10000 before the first start and afterwards
     * the last value a running tick stored, so start() resumes from where it stopped. For example,
     * pausing at 6300 ms restarts a 6300 ms timer.
     */
    private long timeRemaining = 10000;

    public Clase6Nivel3Entreno7() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia13);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_17);

        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_07);

        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_03);

        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_18);

        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_13);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_12);

        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_21);

        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_14);

        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_22);


        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);

        // Each GIF is read fully from the assets into a byte array and then animated. If one asset
        // cannot be read, its exception is ignored, that row shows no animation, and the remaining
        // rows still load.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_07.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_18.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_13.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_12.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_21.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif09 = (GifImageView) findViewById(R.id.gif09);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_14.gif"));
            gif09.setBytes(bytes);
            gif09.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif10 = (GifImageView) findViewById(R.id.gif10);

        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_22.gif"));
            gif10.setBytes(bytes);
            gif10.startAnimation();
        } catch (IOException e) {
        }


        // Each of the ten rows shows the same fixed 40-second label. These texts are display only;
        // this screen's countdown does not read them.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("40");

        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("40");

        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("40");

        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("40");

        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("40");

        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("40");

        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("40");

        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("40");

        TextView secs09 = (TextView) findViewById(R.id.secs09);
        secs09.setText("40");

        TextView secs10 = (TextView) findViewById(R.id.secs10);
        secs10.setText("40");


        // All fifteen row layouts are looked up. Rows 1 to 10 get detail listeners, and rows 11 to
        // 15 are hidden further down.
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

        // Each title and description pair reads one string resource. They are final locals so the
        // row listeners below can capture them.
        final String titu01 = getString(R.string.trx_11);
        final String des01 = getString(R.string.trx_11);

        final String titu02 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);

        final String titu03 = getString(R.string.trx_07);
        final String des03 = getString(R.string.trx_07);

        final String titu04 = getString(R.string.trx_03);
        final String des04 = getString(R.string.trx_03);

        final String titu05 = getString(R.string.trx_18);
        final String des05 = getString(R.string.trx_18);

        final String titu06 = getString(R.string.trx_13);
        final String des06 = getString(R.string.trx_13);

        final String titu07 = getString(R.string.trx_12);
        final String des07 = getString(R.string.trx_12);

        final String titu08 = getString(R.string.trx_21);
        final String des08 = getString(R.string.trx_21);

        final String titu09 = getString(R.string.trx_14);
        final String des09 = getString(R.string.trx_14);

        final String titu10 = getString(R.string.trx_22);
        final String des10 = getString(R.string.trx_22);

        // Each row listener sets both flags before opening the detail screen. A running countdown
        // cancels itself, and because isCanceled is set, onPause does not mark it for restart, so
        // it stays stopped on return until continue. The gif extra matches the asset loaded for
        // that row, and the video extra is passed through unchanged.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_21.gif");
                intent.putExtra("video", "WNcOTAtM6n4");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_14.gif");
                intent.putExtra("video", "fb1c0VB7pAc");
                startActivity(intent);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu10);
                intent.putExtra("desc", des10);
                intent.putExtra("gif", "trx_22.gif");
                intent.putExtra("video", "llKOsz8iqDg");
                startActivity(intent);
            }
        });


        // This workout has ten exercises; the remaining rows stay hidden
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar shrinks from the other end as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The TTS manager is ready before any use. Every call comes from a click, start() or
        // onFinish, and these all run after onCreate.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes a running timer cancel on its next tick and keeps its onFinish
                // from opening the workout. onDestroy then cancels it outright.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set here. It stops a running countdown, and because the flag is
                // already set when the chooser triggers onPause, no restart is scheduled on
                // return.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workout");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu does not touch the timer flags. A running countdown keeps running under
                // the dialog, since a dialog does not pause the activity.
                new DialogMenu(Clase6Nivel3Entreno7.this);
            }
        });

        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);

        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is started from the application context; onPause stops the
                // timer. Changes to "voz" or "pito" apply the next time they are read.
                Intent i = new Intent(Clase6Nivel3Entreno7.this.getApplication(), UserSettingsActivity.class);
                startActivity(i);
            }
        });

        // Read by the pause button, start() and onFinish. Each of these only runs after a click,
        // so this assignment always comes first.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue always calls start(), even while a countdown is running. start()
                // cancels the old timer and builds a new one from timeRemaining, so a double tap
                // restarts from the last tick instead of running two timers, and it speaks the
                // start text again.
                start();
            }
        });

        ImageView buttonStop = (ImageView) findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the pause text unless "voz" is stored as false, then sets the flag the
                // timer checks on its next tick. timeRemaining keeps the last shown value for the
                // next start().
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());

    }

    /**
     * Called by continue and by onResume. Both flags are cleared first; otherwise the new timer
     * would cancel itself on its first tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Without this cancel, the old timer would see the cleared flags on its next tick and keep
        // running beside the new one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons never stop the timer directly. They only set flags,
                // and the timer cancels itself on its next tick, within about 100 ms.
                // timeRemaining is only written while running, so it holds the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress counts tenths of a second left. 10000 ms gives 100 and 4200 ms
                    // gives 42, so the bar starts at 100 for the full 10 seconds and falls toward
                    // 0.
                    final int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends while paused or cancelled does nothing. Only an uninterrupted
                // countdown starts the workout.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the first exercise of this workout, the same string shown in the
                    // first row.
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Starting MainActivity1 first and then calling finishAffinity closes this screen
                // and those below it in the task with the same affinity. The overview therefore
                // does not stay beneath the workout.
                Intent intent = new Intent(Clase6Nivel3Entreno7.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }

        };
        timer.start();
        // The start text is spoken on every start(), including an automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not call super. It sets isCanceled and replaces this screen with the level
        // list, the same as the close button.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device, loads the banner, and attaches a listener whose
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

        // Restarts only a countdown that onPause stopped. The flag is cleared first so a later
        // onResume does not restart it again. start() clears isPaused and resumes from
        // timeRemaining.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops only a countdown that is actually running: the timer exists and neither flag is
        // set. One already paused by the user or cancelled is left alone and does not restart on
        // return. For example, opening settings mid-countdown stops it here, and onResume restarts
        // it.
        if (timer != null && !isPaused && !isCanceled) {
            timer.cancel();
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
        // Covers a timer that has not yet reached the tick where it would see a flag and cancel
        // itself.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Menu dialog that its constructor builds and shows. The close icon dismisses it. The two
     * buttons open Play Store pages through ACTION_VIEW and leave the dialog open behind them.
     */
    public class DialogMenu {

        DialogMenu(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);

            Button buttonPro = (Button)dialog.findViewById(R.id.buttonPro);

            Button buttonOtherApps = (Button)dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.workout.pro"));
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

            dialog.show();

        }
    }

}
