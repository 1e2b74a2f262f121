/*
 * Shows one exercise session and runs a countdown whose end opens MainActivity1. onCreate fills a
 * shared layout with labels, looping GIFs and second counts, hides the rows it does not use, and
 * wires the buttons. Tapping a row opens a detail screen, while the play and pause buttons drive
 * start() and the isPaused flag. start() builds a timer from timeRemaining, and each tick updates
 * the text and progress bar and saves what is left, so a later start() carries on from there.
 * onPause and onResume stop and restart a running countdown around the activity going to the
 * background.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_13.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Countdown state lives in fields rather than locals because the click listeners, the lifecycle
 * callbacks and the timer callbacks all read and write it.
 */
public class Clase6Nivel2Entreno13 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    private SharedPreferences sharedPref;

    /**
     * isPaused and isCanceled are only checked by the timer callbacks, so setting either one stops
     * the countdown at its next tick rather than at once. start() is the only place that clears
     * them both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left in the countdown. It starts at 10000 and is overwritten on each unpaused
     * tick, so pausing keeps the last value and the next start() resumes from it instead of from
     * ten seconds.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the orientation avoids the recreation a rotation would cause, which would
        // rebuild the activity with timeRemaining back at 10000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        final TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(R.string.dia25);

        final TextView desc =  findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_25);

        //Texto ejercicios
        TextView text01 = findViewById(R.id.text01);
        // All eight rows use the same exercise string, and so do the titles and descriptions built
        // below, so each row leads to identical detail content.
        text01.setText(R.string.trx_15);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_15);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_15);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_15);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_15);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_15);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_15);

        //ImagenesGif
        GifImageView gif01 = findViewById(R.id.gif01);
        // Each GIF is read whole from assets into a byte array before the view animates it. If the
        // asset cannot be opened or read, the IOException is swallowed and that view simply shows
        // no animation, while the rest of onCreate continues.
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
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
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ex) {

        }
        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream inputStream = getAssets().open("trx_15.gif");
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ex) {

        }

        //Segundos
        TextView secs01 = findViewById(R.id.secs01);
        // These counts are display text only. The timer runs from timeRemaining and never reads
        // them.
        secs01.setText("20");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("20");

        // The shared layout has fifteen exercise rows. This workout uses the first eight and hides
        // the remaining seven further down.
        final LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);
        final LinearLayout layoutEjer09 = findViewById(R.id.layoutEjer09);
        final LinearLayout layoutEjer10 = findViewById(R.id.layoutEjer10);
        final LinearLayout layoutEjer11 = findViewById(R.id.layoutEjer11);
        final LinearLayout layoutEjer12 = findViewById(R.id.layoutEjer12);
        final LinearLayout layoutEjer13 = findViewById(R.id.layoutEjer13);
        final LinearLayout layoutEjer14 = findViewById(R.id.layoutEjer14);
        final LinearLayout layoutEjer15 = findViewById(R.id.layoutEjer15);

        // The strings are captured as final locals so that the anonymous click listeners below can
        // use them.
        final String titu01 = getString(R.string.trx_15);
        final String titu02 = getString(R.string.trx_15);
        final String titu03 = getString(R.string.trx_15);
        final String titu04 = getString(R.string.trx_15);
        final String titu05 = getString(R.string.trx_15);
        final String titu06 = getString(R.string.trx_15);
        final String titu07 = getString(R.string.trx_15);
        final String titu08 = getString(R.string.trx_15);

        final String des01 = getString(R.string.trx_15);
        final String des02 = getString(R.string.trx_15);
        final String des03 = getString(R.string.trx_15);
        final String des04 = getString(R.string.trx_15);
        final String des05 = getString(R.string.trx_15);
        final String des06 = getString(R.string.trx_15);
        final String des07 = getString(R.string.trx_15);
        final String des08 = getString(R.string.trx_15);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that a running countdown stops at its next tick. Because
                // isPaused is already true, onPause will not set resumeOnReturn, so coming back
                // from the detail screen leaves the countdown stopped until the play button is
                // pressed.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_15.gif");
                // The gif and video extras are fixed and are the same for every row.
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });

        // Rows nine to fifteen belong to longer workouts that share this layout, so they are
        // removed from view and take no space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it fill from the opposite end, so it visibly shrinks
        // as the progress value falls on each tick.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start prompt stays on screen until the first running tick replaces it with an empty
        // string.
        textView2.setText(R.string.start);

        // The text-to-speech helper is set up once here. Later calls only queue phrases through
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing cancels the countdown, ends this screen and opens the level list, which
                // is the same path as the back button.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });

        ImageView btnShare = findViewById(R.id.buttonShare);

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, but that is enough to stop the countdown at its next tick
                // and to keep onPause from scheduling an automatic restart.
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so no reference to the object needs
                // to be kept.
                new DialogMenu(Clase6Nivel2Entreno13.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening settings leaves the flags unchanged, so a running countdown is stopped
                // by onPause and restarted by onResume when the user returns.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Preferences are read again at each use, so changes made in the settings screen apply to
        // the next tick, finish or button press without a restart.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play resumes from whatever timeRemaining holds: 10000 on first use, or the value
                // saved at the last tick before a pause.
                start();
            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause cue depends on the "voz" preference, which counts as on when it
                // has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String name = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                isPaused = true;
            }
        });

        // The launching intent is passed to onNewIntent. This class does not override it, so the
        // handling is the inherited one.
        onNewIntent(getIntent());
    }

    /**
     * Holds the current timer so that start(), onPause and onDestroy can cancel it. It stays null
     * until play is first pressed.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any existing timer with a new one starting at timeRemaining, and
     * then queues the spoken start cue when voice is enabled.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // For example, after a pause at a tick reporting 6300 ms, timeRemaining is 6300, so the
        // new timer runs for 6.3 seconds rather than ten.
        long initialDuration = timeRemaining;

        // Ticks every 100 ms. It ends when a tick sees isPaused or isCanceled, when it runs out,
        // or when start(), onPause or onDestroy cancels it.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(initialDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick is how a pause or cancel actually stops the
                // timer. The branch also skips the update, so timeRemaining keeps the value from
                // the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the seconds. A tick at 9950 ms shows "9", and one at
                    // 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // The progress value is the remaining time in tenths of a second. 10000 ms
                    // gives 100 and 4570 ms gives 45, so the full countdown maps onto 0 to 100.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // A timer that reaches its end after a pause or cancel was set must not start the
                // next screen.
                if (isPaused || isCanceled) return;
                // The whistle follows the "pito" preference and the spoken exercise name follows
                // "voz". Both default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String name = resources.getString(R.string.trx_15);
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                // The next screen opens without a transition animation, and finishAffinity then
                // closes this activity along with those below it in the same task, so back does
                // not return here.
                Intent intent = new Intent(Clase6Nivel2Entreno13.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start cue is queued after the timer has been started, so the first tick is already
        // scheduled while it is spoken.
        if (sharedPref.getBoolean("voz", true)) {
            Resources resources = getResources();
            String name = resources.getString(R.string.start2);
            ttsManager.initQueue(name);
        }
    }

    /**
     * The default back behaviour is replaced rather than extended: the countdown is cancelled,
     * this screen is closed and the level list is opened explicitly.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

    /**
     * Builds one ad request with the test device registered and loads it into the bottom banner.
     * The listener callbacks are empty, so loading and closing the ad trigger no behaviour here.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    /**
     * Inner, not static, so the startActivity calls in its listeners go to the enclosing activity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {

            final Dialog dialogPro = new Dialog(context);
            dialogPro.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, in addition to the close
            // button.
            dialogPro.setCancelable(true);
            // The window background is made transparent so that only the dialog layout's own
            // background is drawn.
            dialogPro.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogPro.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView btnCerrar = dialogPro.findViewById(R.id.buttonCerrar);
            Button btnPro = dialogPro.findViewById(R.id.buttonPro);
            Button btnOtherApps = dialogPro.findViewById(R.id.buttonOtherApps);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogPro.dismiss();
                }
            });

            // Both store buttons open a fixed web address with ACTION_VIEW and leave the dialog
            // open, so the system chooses the app that handles the link.
            btnPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            btnOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialogPro.show();
        }
    }

    /**
     * The banner is resumed every time, but the countdown is restarted only when onPause stopped a
     * running one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so that a later resume does not restart the countdown
        // a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * The banner is paused and a running countdown is stopped, so it does not keep ticking or
     * finish while the screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Only a running countdown qualifies. If either flag is set, the timer has already stopped
        // itself, or is about to, and the user asked for that, so no automatic restart is
        // scheduled.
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
     * Cancelling here keeps a timer that is still scheduled from calling back into a destroyed
     * activity, for example by starting MainActivity1 from onFinish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
