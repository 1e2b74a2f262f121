/*
 * Shows one suspension-training session: a header, ten exercise rows (name, looping GIF from
 * assets, fixed "35" seconds label) and a short lead-in countdown with a progress bar. Tapping a
 * row opens a detail screen, while the continue and pause buttons drive the countdown through
 * start() and the shared isPaused/isCanceled flags, which the timer callbacks check on every tick.
 * When the countdown ends unpaused, it plays a whistle and a spoken cue per the "pito" and "voz"
 * preferences and hands over to MainActivity1. Lifecycle callbacks stop and restart the countdown
 * and forward pause, resume and destroy to the bottom banner ad.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel1Entreno14 extends AppCompatActivity{
    /**
     * Identifier passed to addTestDevice when the banner's ad request is built in
     * setUpBottomBanner; it is used nowhere else.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause button, by a row tap and by the share button; the next timer tick that sees
     * it true cancels the timer, leaving timeRemaining at its last value so the continue button
     * resumes from there.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through a row tap, the close button or back; like isPaused it stops
     * the timer on its next tick, and it also makes onFinish return without navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the lead-in countdown, starting at ten seconds and overwritten on every
     * live tick, so each call to start() counts down only what is left rather than the full ten
     * seconds.
     */
    private long timeRemaining = 10000;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia27);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_11);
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
        TextView text010 = (TextView) findViewById(R.id.text10);
        text010.setText(R.string.trx_08);
        GifImageView gifImageView1 = (GifImageView) findViewById(R.id.gif01);
            // Each GIF is read fully into a byte array from assets before animation starts; an
            // IOException is swallowed, so a missing asset leaves that one view empty while the
            // rest still load.
            try {
                gifImageView1.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
                gifImageView1.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView2 = (GifImageView) findViewById(R.id.gif02);
            try {
                gifImageView2.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
                gifImageView2.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView3 = (GifImageView) findViewById(R.id.gif03);
            try {
                gifImageView3.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
                gifImageView3.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView4 = (GifImageView) findViewById(R.id.gif04);
            try {
                gifImageView4.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
                gifImageView4.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView5 = (GifImageView) findViewById(R.id.gif05);
            try {
                gifImageView5.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
                gifImageView5.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView6 = (GifImageView) findViewById(R.id.gif06);
            try {
                gifImageView6.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
                gifImageView6.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView7 = (GifImageView) findViewById(R.id.gif07);
            try {
                gifImageView7.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
                gifImageView7.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView8 = (GifImageView) findViewById(R.id.gif08);
            try {
                gifImageView8.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
                gifImageView8.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView9 = (GifImageView) findViewById(R.id.gif09);
            try {
                gifImageView9.setBytes(IOUtils.toByteArray(getAssets().open("trx_07.gif")));
                gifImageView9.startAnimation();
            } catch (IOException ignored) {
            }
            GifImageView gifImageView10 = (GifImageView) findViewById(R.id.gif10);
            try {
                gifImageView10.setBytes(IOUtils.toByteArray(getAssets().open("trx_08.gif")));
                gifImageView10.startAnimation();
            } catch (IOException ignored) {
            }
        // Every exercise shows the same fixed duration label; these values are display text only
        // and play no part in the countdown timing.
        TextView tiempo01 = (TextView) findViewById(R.id.secs01);
        tiempo01.setText("35");
        TextView tiempo02 = (TextView) findViewById(R.id.secs02);
        tiempo02.setText("35");
        TextView tiempo03 = (TextView) findViewById(R.id.secs03);
        tiempo03.setText("35");
        TextView tiempo04 = (TextView) findViewById(R.id.secs04);
        tiempo04.setText("35");
        TextView tiempo05 = (TextView) findViewById(R.id.secs05);
        tiempo05.setText("35");
        TextView tiempo06 = (TextView) findViewById(R.id.secs06);
        tiempo06.setText("35");
        TextView tiempo07 = (TextView) findViewById(R.id.secs07);
        tiempo07.setText("35");
        TextView tiempo08 = (TextView) findViewById(R.id.secs08);
        tiempo08.setText("35");
        TextView tiempo09 = (TextView) findViewById(R.id.secs09);
        tiempo09.setText("35");
        TextView tiempo10 = (TextView) findViewById(R.id.secs10);
        tiempo10.setText("35");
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
        // Each exercise's title and description extras are read from the same string resource, so
        // the detail screen receives the row's name twice.
        final String titu01= getString(R.string.trx_11);
        final String des01= getString(R.string.trx_11);
        final String titu02= getString(R.string.trx_15);
        final String des02= getString(R.string.trx_15);
        final String titu03= getString(R.string.trx_02);
        final String des03= getString(R.string.trx_02);
        final String titu04= getString(R.string.trx_01);
        final String des04= getString(R.string.trx_01);
        final String titu05= getString(R.string.trx_03);
        final String des05= getString(R.string.trx_03);
        final String titu06= getString(R.string.trx_04);
        final String des06= getString(R.string.trx_04);
        final String titu07= getString(R.string.trx_05);
        final String des07= getString(R.string.trx_05);
        final String titu08= getString(R.string.trx_06);
        final String des08= getString(R.string.trx_06);
        final String titu09= getString(R.string.trx_07);
        final String des09= getString(R.string.trx_07);
        final String titu010= getString(R.string.trx_08);
        final String des010= getString(R.string.trx_08);
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised before leaving so the running countdown cancels itself on
                // its next tick and onPause does not arm resumeOnReturn; on return the user must
                // press continue to resume.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                // The gif extra names the same asset file this row animates, and the video extra
                // is a fixed id handed to DetailActivityClases as is.
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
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
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });
        layoutEjer09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu09);
                intent.putExtra("desc", des09);
                intent.putExtra("gif", "trx_07.gif");
                intent.putExtra("video", "s-ImSgX1Fl4");
                startActivity(intent);
            }
        });
        layoutEjer10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel1Entreno14.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu010);
                intent.putExtra("desc", des010);
                intent.putExtra("gif", "trx_08.gif");
                intent.putExtra("video", "puC1GZkIyxA");
                startActivity(intent);
            }
        });
        // The shared layout has fifteen exercise slots; this session uses ten, so the last five
        // are removed from layout entirely with GONE rather than left as blank space.
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so the falling progress values
        // set on each tick appear to drain from the other side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        // The speech helper is set up once here and reused for every spoken cue: the pause notice,
        // the start prompt and the finishing announcement.
        ttsManager.init(this);
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raising isCanceled before finishing stops any running countdown on its next tick
                // and keeps onFinish from opening the next screen after the user has already left
                // for the level list.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so the timer stops on its next tick and onPause sees it
                // already stopped; resumeOnReturn stays false, so sharing does not auto-resume the
                // countdown.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept; showing it does not pause the countdown.
                new DialogMenu(Clase6Nivel1Entreno14.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is paused here, so if the timer is running, onPause cancels it and arms
                // resumeOnReturn, and the countdown restarts from timeRemaining when the settings
                // screen closes.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Must be assigned before either the continue or pause button can be tapped, because both
        // handlers and the timer callbacks read the "voz" and "pito" flags from it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonc = (ImageView) findViewById(R.id.continuar);
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh timer from timeRemaining, so tapping continue twice
                // restarts from the current remaining time rather than running two countdowns.
                start();
            }
        });
        ImageView buttonp = (ImageView) findViewById(R.id.pausa);
        buttonp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The pause cue is spoken only when the "voz" preference is on, which defaults
                    // to true when never set.
                    if (sharedPref.getBoolean("voz", true)) {
                        String string = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(string);
                    }
                // The timer is not cancelled directly; it notices this flag on its next tick, at
                // most about 100 ms later, and cancels itself.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Holds the single active countdown; start() cancels any previous one before replacing it, and
     * onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and runs a new countdown from timeRemaining with 100 ms ticks; because
     * timeRemaining is saved on each live tick, pausing and calling this again resumes instead of
     * restarting.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        long initTicks = timeRemaining;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(initTicks, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Flags are checked on every tick instead of cancelling at the point of pausing,
                // so all stop paths go through this single place.
                if (!isPaused && !isCanceled) {
                    // Whole seconds by integer division, e.g. 7350 ms left shows "7", and the
                    // start prompt in textView2 is cleared.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Progress is tracked in tenths of a second: at 10000 ms left it is 100, and
                    // at 7350 ms it is 73.
                    int progress = (int)(millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick ends this timer; timeRemaining keeps the
                    // last value saved above, so the remaining time is what the next start() uses.
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Guards against the timer reaching its end while paused or after the user has
                // left, so the next screen is opened only for an uninterrupted countdown.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The spoken cue is the same string resource shown as the first exercise's
                    // name.
                    String string = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Clase6Nivel1Entreno14.this, MainActivity1.class);
                startActivity(myIntent);
                // Zero enter and exit animations make the switch to the next screen immediate.
                overridePendingTransition(0,0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // back from MainActivity1 does not return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();
        // The start prompt is queued after the timer starts, so speech does not delay the first
        // tick.
        if (sharedPref.getBoolean("voz", true)) {
            String string = getResources().getString(R.string.start2);
            ttsManager.initQueue(string);
        }
    }
    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }
    private void setUpBottomBanner() {
        // The request is built once and loaded at creation; the listener is attached after loadAd,
        // and both of its callbacks are empty.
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
    public void onResume()
    {
        super.onResume();
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();

        // Only a running timer arms resumeOnReturn: if the user had already paused or left through
        // a row, close or back, the countdown stays stopped on return.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // Setting isPaused here as well makes any tick already queued cancel instead of
            // updating the views.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
    /**
     * Inner, not static, because its button handlers call the enclosing activity's startActivity
     * to open store pages.
     */
    public class DialogMenu {
        DialogMenu(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it as well as the close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button pro = (Button) dialog.findViewById(R.id.buttonPro);
            Button otros = (Button) dialog.findViewById(R.id.buttonOtherApps);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store listing with a plain VIEW intent; whichever app handles the
                    // web link decides where it appears, and the dialog stays open behind it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            otros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same pattern as the other button, pointing at a developer page in the store
                    // instead of a single app.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });
            // Shown at the end of the constructor, after every listener is attached.
            dialog.show();
        }
    }
}
