/*
 * Shows one workout session screen with fifteen exercise rows, each with a label, an animated GIF
 * read from assets and a fixed "40" seconds label, plus a countdown that, when it runs out, opens
 * MainActivity1 and closes this activity along with those below it in the task that share its
 * affinity. Tapping a row stops the countdown and opens DetailActivityClases for that exercise.
 * The countdown's state is held in isPaused, isCanceled, timeRemaining and resumeOnReturn. These
 * are shared by start, its timer callbacks, the button listeners and the lifecycle methods: a
 * listener or onPause sets a flag, the next tick sees it and stops the timer, and start or
 * onResume builds a new timer from the milliseconds left. Preferences are read at each use rather
 * than cached, so settings changed in UserSettingsActivity apply to the next prompt or whistle.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_12.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Locked to portrait. The only way forward to the next screen is the countdown finishing
 * untouched; the close button and back both return to Clase6ActivityNivel_2 instead.
 */
public class Clase6Nivel2Entreno12 extends AppCompatActivity {
    /**
     * Bottom ad banner, loaded in onCreate and then paused, resumed and destroyed alongside this
     * activity's lifecycle so it does no work while the screen is hidden.
     */
    private AdView mBottomBanner;

    /*
    Device id registered as an ad test device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Countdown bar. Each tick sets its progress to the remaining time in tenths of a second, and
     * onFinish sets it to 0.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, written on each tick while the timer runs.
     */
    private TextView textView;
    /**
     * Shows the R.string.start label until the first running tick clears it, so the label
     * disappears once counting begins.
     */
    private TextView textView2;

    /**
     * Created and initialised with this activity in onCreate before any listener can fire, so the
     * pause button, start and onFinish can all use it.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, assigned in onCreate. The "voz" and "pito" keys are read from it
     * with a default of true, so both the prompts and the whistle are on until the user turns them
     * off.
     */
    private SharedPreferences sharedPref;

    /**
     * Set by the pause, share, settings and exercise-row buttons and by onPause, and cleared only
     * by start. While it is true, the running timer's next tick cancels the timer, and onFinish
     * does nothing.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through a row, the close button or back, and cleared only by
     * start. It has the same stopping effect as isPaused, but onPause treats both flags alike.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left in the countdown, starting at 10000 (10 s). Each running tick overwrites
     * it, so a later start continues from the last tick rather than from 10000.
     */
    private long timeRemaining = 10000;

    /**
     * Builds the screen, wires every button to the shared countdown flags, and leaves the timer
     * stopped. Counting begins only when the continuar button calls start, or when onResume
     * restarts a timer that onPause interrupted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the layout is set, so the screen is inflated only in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        // The header shows a fixed title and description; the fifteen rows below are filled in a
        // fixed exercise order that the GIFs, the titu/des strings and the row listeners all
        // repeat.
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia22);

        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_01);

        // Row order runs trx_11, trx_15, trx_02, trx_01, then trx_03 through trx_10, then trx_12
        // to trx_14. Text, GIF asset and detail extras for row N all use the same id, so
        // reordering one list means reordering all four.
        TextView text01 = (TextView) findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = (TextView) findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = (TextView) findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = (TextView) findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = (TextView) findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = (TextView) findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = (TextView) findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = (TextView) findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        TextView text09 = (TextView) findViewById(R.id.text09);
        text09.setText(R.string.trx_07);

        TextView text10 = (TextView) findViewById(R.id.text10);
        text10.setText(R.string.trx_08);

        TextView text11 = (TextView) findViewById(R.id.text11);
        text11.setText(R.string.trx_09);

        TextView text12 = (TextView) findViewById(R.id.text12);
        text12.setText(R.string.trx_10);

        TextView text13 = (TextView) findViewById(R.id.text13);
        text13.setText(R.string.trx_12);

        TextView text14 = (TextView) findViewById(R.id.text14);
        text14.setText(R.string.trx_13);

        TextView text15 = (TextView) findViewById(R.id.text15);
        text15.setText(R.string.trx_14);

        // Each GIF is read in full into a byte array from assets and then animated. An IOException
        // is swallowed, which leaves that row's image empty while the rest of the screen still
        // loads.
        GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif01.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif02.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif03.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif04.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif05.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif06.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif07.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gif08.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif09 = (GifImageView)findViewById(R.id.gif09);
        try {
            gif09.setBytes(IOUtils.toByteArray(getAssets().open("trx_07.gif")));
            gif09.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif10 = (GifImageView)findViewById(R.id.gif10);
        try {
            gif10.setBytes(IOUtils.toByteArray(getAssets().open("trx_08.gif")));
            gif10.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif11 = (GifImageView)findViewById(R.id.gif11);
        try {
            gif11.setBytes(IOUtils.toByteArray(getAssets().open("trx_09.gif")));
            gif11.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif12 = (GifImageView)findViewById(R.id.gif12);
        try {
            gif12.setBytes(IOUtils.toByteArray(getAssets().open("trx_10.gif")));
            gif12.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif13 = (GifImageView)findViewById(R.id.gif13);
        try {
            gif13.setBytes(IOUtils.toByteArray(getAssets().open("trx_12.gif")));
            gif13.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif14 = (GifImageView)findViewById(R.id.gif14);
        try {
            gif14.setBytes(IOUtils.toByteArray(getAssets().open("trx_13.gif")));
            gif14.startAnimation();
        } catch (IOException ex) {
        }

        GifImageView gif15 = (GifImageView)findViewById(R.id.gif15);
        try {
            gif15.setBytes(IOUtils.toByteArray(getAssets().open("trx_14.gif")));
            gif15.startAnimation();
        } catch (IOException ex) {
        }

        // The "40" labels are display text only: the timer never reads them, and its length comes
        // from timeRemaining.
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

        TextView secs11 = (TextView) findViewById(R.id.secs11);
        secs11.setText("40");

        TextView secs12 = (TextView) findViewById(R.id.secs12);
        secs12.setText("40");

        TextView secs13 = (TextView) findViewById(R.id.secs13);
        secs13.setText("40");

        TextView secs14 = (TextView) findViewById(R.id.secs14);
        secs14.setText("40");

        TextView secs15 = (TextView) findViewById(R.id.secs15);
        secs15.setText("40");

        // Each row's whole layout is made clickable, so a tap anywhere on the row opens its detail
        // screen.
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

        // The strings are resolved once here and declared final so the anonymous row listeners
        // below can capture them; each title and description pair uses the same string id.
        final String titu01=getString(R.string.trx_11);
        final String des01=getString(R.string.trx_11);
        final String titu02=getString(R.string.trx_15);
        final String des02=getString(R.string.trx_15);
        final String titu03=getString(R.string.trx_02);
        final String des03=getString(R.string.trx_02);
        final String titu04=getString(R.string.trx_01);
        final String des04=getString(R.string.trx_01);
        final String titu05=getString(R.string.trx_03);
        final String des05=getString(R.string.trx_03);
        final String titu06=getString(R.string.trx_04);
        final String des06=getString(R.string.trx_04);
        final String titu07=getString(R.string.trx_05);
        final String des07=getString(R.string.trx_05);
        final String titu08=getString(R.string.trx_06);
        final String des08=getString(R.string.trx_06);
        final String titu09=getString(R.string.trx_07);
        final String des09=getString(R.string.trx_07);
        final String titu10=getString(R.string.trx_08);
        final String des10=getString(R.string.trx_08);
        final String titu11=getString(R.string.trx_09);
        final String des11=getString(R.string.trx_09);
        final String titu12=getString(R.string.trx_10);
        final String des12=getString(R.string.trx_10);
        final String titu13=getString(R.string.trx_12);
        final String des13=getString(R.string.trx_12);
        final String titu14=getString(R.string.trx_13);
        final String des14=getString(R.string.trx_13);
        final String titu15=getString(R.string.trx_14);
        final String des15=getString(R.string.trx_14);

        // Every row listener follows the same pattern: it sets both flags so the running timer
        // cancels itself on its next tick, then opens the detail screen. Because the flags are
        // already set when onPause runs, resumeOnReturn stays false and the countdown does not
        // restart on return; the user presses continuar to go on from timeRemaining.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                // The extras keys "titulo", "desc", "gif" and "video" are the names the detail
                // screen looks up. The "gif" value is the asset file name used for this same row
                // above.
                Intent intent01 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent01.putExtra("titulo", titu01);
                intent01.putExtra("desc",des01);
                intent01.putExtra("gif","trx_11.gif");
                intent01.putExtra("video","Fk57kheTfgQ");
                startActivity(intent01);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent02 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent02.putExtra("titulo", titu02);
                intent02.putExtra("desc",des02);
                intent02.putExtra("gif","trx_15.gif");
                intent02.putExtra("video","1vX7DHlMyOo");
                startActivity(intent02);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent03 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent03.putExtra("titulo", titu03);
                intent03.putExtra("desc",des03);
                intent03.putExtra("gif","trx_02.gif");
                intent03.putExtra("video","S8EtXsz4uhk");
                startActivity(intent03);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent04 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent04.putExtra("titulo", titu04);
                intent04.putExtra("desc",des04);
                intent04.putExtra("gif","trx_01.gif");
                intent04.putExtra("video","zo6UENcKIsg");
                startActivity(intent04);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent05 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent05.putExtra("titulo", titu05);
                intent05.putExtra("desc",des05);
                intent05.putExtra("gif","trx_03.gif");
                intent05.putExtra("video","71elshiqis0");
                startActivity(intent05);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent06 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent06.putExtra("titulo", titu06);
                intent06.putExtra("desc",des06);
                intent06.putExtra("gif","trx_04.gif");
                intent06.putExtra("video","YydaGr2-88o");
                startActivity(intent06);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent07 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent07.putExtra("titulo", titu07);
                intent07.putExtra("desc",des07);
                intent07.putExtra("gif","trx_05.gif");
                intent07.putExtra("video","Le_HtGd7_SU");
                startActivity(intent07);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent08 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent08.putExtra("titulo", titu08);
                intent08.putExtra("desc",des08);
                intent08.putExtra("gif","trx_06.gif");
                intent08.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent08);
            }
        });

        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent09 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent09.putExtra("titulo", titu09);
                intent09.putExtra("desc",des09);
                intent09.putExtra("gif","trx_07.gif");
                intent09.putExtra("video","s-ImSgX1Fl4");
                startActivity(intent09);
            }
        });

        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent10 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent10.putExtra("titulo", titu10);
                intent10.putExtra("desc",des10);
                intent10.putExtra("gif","trx_08.gif");
                intent10.putExtra("video","puC1GZkIyxA");
                startActivity(intent10);
            }
        });

        layoutEjer11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent11 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent11.putExtra("titulo", titu11);
                intent11.putExtra("desc",des11);
                intent11.putExtra("gif","trx_09.gif");
                intent11.putExtra("video","YzOvnvRDBLQ");
                startActivity(intent11);
            }
        });

        layoutEjer12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent12 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent12.putExtra("titulo", titu12);
                intent12.putExtra("desc",des12);
                intent12.putExtra("gif","trx_10.gif");
                intent12.putExtra("video","X4llxIUyG6s");
                startActivity(intent12);
            }
        });

        layoutEjer13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent13 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent13.putExtra("titulo", titu13);
                intent13.putExtra("desc",des13);
                intent13.putExtra("gif","trx_12.gif");
                intent13.putExtra("video","0ClPx1LCoBg");
                startActivity(intent13);
            }
        });

        layoutEjer14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent14 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent14.putExtra("titulo", titu14);
                intent14.putExtra("desc",des14);
                intent14.putExtra("gif","trx_13.gif");
                intent14.putExtra("video","q9oUsnOHtME");
                startActivity(intent14);
            }
        });

        layoutEjer15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent15 = new Intent(Clase6Nivel2Entreno12.this, DetailActivityClases.class);
                intent15.putExtra("titulo", titu15);
                intent15.putExtra("desc",des15);
                intent15.putExtra("gif","trx_14.gif");
                intent15.putExtra("video","fb1c0VB7pAc");
                startActivity(intent15);
            }
        });

        // The banner is looked up before setUpBottomBanner runs, because that method loads the ad
        // into this field.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill grows and shrinks from the
        // opposite end from the default.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Only this first label comes from resources; the first running tick in start replaces it
        // with an empty string.
        textView2.setText(R.string.start);

        // init is passed this activity as its context.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled before leaving makes a running timer stop on its next tick
                // and keeps onFinish from opening the next screen. finish only schedules the
                // close, so startActivity after it still launches from this activity.
                isCanceled = true;
                finish();
                Intent intent00 = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                startActivity(intent00);
            }
        });

         ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so the timer stops within a tick; onPause then sees the
                // flag and does not arm resumeOnReturn, and counting resumes only through
                // continuar.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows from its constructor, so the new object is not kept. Opening
                // the dialog does not touch the countdown flags.
                new DialogMenu(Clase6Nivel2Entreno12.this);
            }
        });

        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prompt and whistle preferences changed in the settings screen take effect on
                // return, because each use reads sharedPref again.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // get user settings
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The continuar button is the normal way to begin or resume counting. Each tap replaces
        // any running timer, with no check of the flags first.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                start();
            }
        });

         // Pause speaks the R.string.sn_pause text only when "voz" is on, then sets isPaused; the
         // timer stops on its next 100 ms tick, and timeRemaining keeps the last value for
         // continuar.
         ImageView pausa = (ImageView) findViewById(R.id.pausa);
         pausa.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 if (sharedPref.getBoolean("voz", true)) {
                     String text = getResources().getString(R.string.sn_pause);
                     ttsManager.initQueue(text);
                 }
                 isPaused = true;
             }
         });

        // Passes the launching intent to onNewIntent, which this class does not override, so only
        // the superclass handling applies.
        onNewIntent(getIntent());
    }

    /**
     * The one live timer instance. start replaces it, onPause and onDestroy cancel it, and it
     * stays null until start first runs.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the countdown from timeRemaining, so a resume after pause continues where
     * the last tick left off rather than restarting at 10000 ms. A timer still running is cancelled
     * first, so only one counts down.
     */
    private void start() {
        // Both flags must be cleared before the timer is built; otherwise its first tick would see
        // a stale flag and cancel it at once.
        isPaused = false;
        isCanceled = false;
        // The timer is given the time left, captured now; for example, a pause at the tick with
        // 6300 ms left makes the next run 6300 ms long.
        long timerLength = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks are requested every 100 ms, which matches the progress unit of tenths of a second
        // used below.
        countDownTimer = new CountDownTimer(timerLength, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause and cancel buttons are cooperative: a tick notices a flag and the
                // timer cancels itself. A paused timer therefore stops within one 100 ms tick, and
                // timeRemaining keeps the last value written before the flag was set.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates the seconds shown: with 4350 ms left it shows 4,
                    // and any time under 1000 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // With 10000 ms left, the progress is 100; with 4350 ms it is 43.
                    int intProgress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(intProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // onFinish returns at once if isPaused or isCanceled is set, so it goes on only when
            // the timer reaches zero with neither flag set.
            @Override
            public void onFinish() {
                // On a normal finish the steps run in order: whistle, spoken prompt, progress
                // reset, then the move to MainActivity1.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.trx_11);
                        ttsManager.initQueue(text);
                }
                // The prompt depends only on the "voz" preference and always speaks the trx_11
                // string.
                progressBar.setProgress(0);
                Intent secondscreen = new Intent(Clase6Nivel2Entreno12.this, MainActivity1.class);
                startActivity(secondscreen);
                // Passing 0 for both animations makes the switch to MainActivity1 happen with no
                // transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so back from MainActivity1 does not return to this screen.
                finishAffinity();
            }
        }.start();

        // The start prompt is queued after the timer is started, on every call to start, including
        // a resume from a pause.
        if (sharedPref.getBoolean("voz", true)) {
        String text = getResources().getString(R.string.start2);
               ttsManager.initQueue(text);
         }
    }

    /**
     * Back behaves the same as the close button: it cancels the countdown, closes this screen and
     * opens Clase6ActivityNivel_2 in its place.
     */
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        Intent intent00 = new Intent(this, Clase6ActivityNivel_2.class);
        startActivity(intent00);
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device, then loads it into the bottom
     * banner; the listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest
                .Builder()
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
     * Resumes the banner, and restarts the countdown only when onPause was the one that stopped
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start runs, so a second onResume without an onPause in
        // between does not start the timer again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }


    /**
     * Stops a running countdown when the activity leaves the foreground, for example when a store
     * page opens from the menu dialog. It marks the countdown paused and arms resumeOnReturn so
     * onResume picks it up from timeRemaining.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The check skips the case where a button already set a flag before leaving. That avoids
        // arming a resume the user did not ask for; for example, after a row tap both flags are
        // true, so nothing happens here.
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
     * The timer is cancelled so its callbacks cannot reach this activity's views or start
     * MainActivity1 after the activity is gone.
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

    /**
     * Defined as an inner (non-static) class so its button listeners can call the enclosing
     * activity's startActivity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, because setting it
            // afterwards is rejected by the framework.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // With a transparent window background, only the cuadro_dialogo_menu layout's own
            // drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens a store page through ACTION_VIEW. Leaving for another app runs onPause, which
            // stops and later resumes a countdown that was running.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent04 = new Intent(Intent.ACTION_VIEW);
                    intent04.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent04);
                }
            });

            // Uses the same ACTION_VIEW pattern for a developer page, so a running countdown stops
            // here too and resumes on return.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intentApps = new Intent(Intent.ACTION_VIEW);
                    intentApps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intentApps);
                }
            });

            // The dialog is shown at the end, once its layout and all three listeners are in
            // place.
            dialog.show();
        }
    }
}
