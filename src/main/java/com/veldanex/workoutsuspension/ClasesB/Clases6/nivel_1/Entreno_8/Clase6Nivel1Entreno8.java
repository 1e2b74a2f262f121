/*
 * Shows one workout day of eight suspension exercises and runs a single countdown before the
 * workout screen opens. Each exercise row gets a name, an animated GIF read from assets and a
 * label set to 25, and tapping a row opens a detail screen for that exercise. The countdown state
 * lives in isPaused, isCanceled and timeRemaining. The button handlers, the lifecycle callbacks
 * and the timer's own callbacks all read or write these fields. Pausing only raises a flag that
 * the next tick acts on, and start() later builds a fresh timer from the saved remaining time.
 * When the countdown ends unpaused, it plays whistle and voice cues as the preferences allow, then
 * opens MainActivity1 and finishes the affinity.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Portrait-only activity; all views are looked up and wired in onCreate, so every handler below
 * relies on onCreate having run first.
 */
public class Clase6Nivel1Entreno8 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; start(), onFinish and the pause button hand it strings
     * through initQueue.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner and nowhere else.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;

    private SharedPreferences sharedPref;
    /**
     * Raised by the pause, share, settings and exercise-row handlers and by onPause; the running
     * timer reads it on every tick and at finish, and only start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving the screen (close, back, exercise rows); like isPaused it makes the
     * timer cancel itself and keeps onFinish from navigating, and start() clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown; each live tick overwrites it, so after a pause start()
     * continues from the last tick instead of from 10000.
     */
    private long timeRemaining = 10000;//10s

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes portrait orientation before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(R.string.dia15);
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_03);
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
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        // Each GIF has its own try block, so a missing or unreadable asset leaves only that view
        // without animation, and the remaining GIFs still load.
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_11.gif"));
            gif01.setBytes(streamBytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            gif02.setBytes(streamBytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            gif03.setBytes(streamBytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_01.gif"));
            gif04.setBytes(streamBytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_03.gif"));
            gif05.setBytes(streamBytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_04.gif"));
            gif06.setBytes(streamBytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_05.gif"));
            gif07.setBytes(streamBytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }
        GifImageView gif08 = (GifImageView) findViewById(R.id.gif08);
        try {
            byte[] streamBytes = IOUtils.toByteArray(getAssets().open("trx_06.gif"));
            gif08.setBytes(streamBytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }
        // Every exercise row shows the same fixed label "25"; these labels are not tied to
        // timeRemaining or the countdown.
        TextView secs01 = (TextView) findViewById(R.id.secs01);
        secs01.setText("25");
        TextView secs02 = (TextView) findViewById(R.id.secs02);
        secs02.setText("25");
        TextView secs03 = (TextView) findViewById(R.id.secs03);
        secs03.setText("25");
        TextView secs04 = (TextView) findViewById(R.id.secs04);
        secs04.setText("25");
        TextView secs05 = (TextView) findViewById(R.id.secs05);
        secs05.setText("25");
        TextView secs06 = (TextView) findViewById(R.id.secs06);
        secs06.setText("25");
        TextView secs07 = (TextView) findViewById(R.id.secs07);
        secs07.setText("25");
        TextView secs08 = (TextView) findViewById(R.id.secs08);
        secs08.setText("25");

        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);
        // The layout provides fifteen exercise rows; this day uses the first eight, and rows 09 to
        // 15 are hidden further down.
        LinearLayout layoutEjer09 = (LinearLayout) findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = (LinearLayout) findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = (LinearLayout) findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = (LinearLayout) findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = (LinearLayout) findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = (LinearLayout) findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = (LinearLayout) findViewById(R.id.layoutEjer15);
        // The detail screen gets the same string resource as both title and description for each
        // exercise.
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

        // Each row handler raises both flags before opening DetailActivityClases, so a running
        // countdown cancels itself on its next tick. Because isPaused is already true when onPause
        // runs, resumeOnReturn stays false and the countdown is not restarted on return; the user
        // has to tap continuar.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu01);
                i.putExtra("desc", des01);
                i.putExtra("gif", "trx_11.gif");
                // The gif extra names the same asset shown in the row; the video extra is an
                // opaque id that the detail screen receives unchanged.
                i.putExtra("video", "Fk57kheTfgQ");
                startActivity(i);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu02);
                i.putExtra("desc", des02);
                i.putExtra("gif", "trx_15.gif");
                i.putExtra("video", "1vX7DHlMyOo");
                startActivity(i);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu03);
                i.putExtra("desc", des03);
                i.putExtra("gif", "trx_02.gif");
                i.putExtra("video", "S8EtXsz4uhk");
                startActivity(i);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu04);
                i.putExtra("desc", des04);
                i.putExtra("gif", "trx_01.gif");
                i.putExtra("video", "zo6UENcKIsg");
                startActivity(i);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu05);
                i.putExtra("desc", des05);
                i.putExtra("gif", "trx_03.gif");
                i.putExtra("video", "71elshiqis0");
                startActivity(i);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu06);
                i.putExtra("desc", des06);
                i.putExtra("gif", "trx_04.gif");
                i.putExtra("video", "YydaGr2-88o");
                startActivity(i);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu07);
                i.putExtra("desc", des07);
                i.putExtra("gif", "trx_05.gif");
                i.putExtra("video", "Le_HtGd7_SU");
                startActivity(i);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent i = new Intent(Clase6Nivel1Entreno8.this, DetailActivityClases.class);
                i.putExtra("titulo", titu08);
                i.putExtra("desc", des08);
                i.putExtra("gif", "trx_06.gif");
                i.putExtra("video", "k7OD8v9VTC8");
                startActivity(i);
            }
        });

        // GONE rather than INVISIBLE, so the unused rows take no space in the list.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The banner must be found before setUpBottomBanner runs, because that method loads the ad
        // into mBottomBanner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored relative to its normal fill direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // Shows the start prompt until the first live tick replaces it with an empty string.
        textView2.setText(R.string.start);

        // TTSManager is initialised with this activity before any button can queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Raising isCanceled before finish() stops a running countdown at its next tick and keeps
        // onFinish from opening MainActivity1; the level list is then started in place of this
        // screen.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isCanceled = true;
                finish();
                Intent i = new Intent(getApplicationContext(), Clase6ActivityNivel_1.class);
                startActivity(i);
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses the countdown and offers a plain-text share chooser; isPaused is already true
        // when onPause runs, so the countdown waits for continuar after the chooser closes.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView buttonMenu = (ImageView) findViewById(R.id.buttonMenu);
        // The DialogMenu constructor builds and shows the dialog itself, so the instance does not
        // need to be kept.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogMenu dialog = new DialogMenu(Clase6Nivel1Entreno8.this);
            }
        });
        ImageView buttonEditar = (ImageView) findViewById(R.id.buttonEditar);
        // Pauses the countdown before settings open, so the countdown is not restarted
        // automatically on return either.
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Holds the boolean keys "voz" (voice) and "pito" (whistle), both read with a default of
        // true, so cues play until a setting turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Each tap calls start(), which clears both flags and resumes from timeRemaining, so
        // continuar acts both as start and as resume.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only announces the pause and raises the flag; the running timer cancels itself on its
        // next tick, at most about 100 ms later, leaving timeRemaining at the last live value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //Condicion para reproducir voz si es true
                if (sharedPref.getBoolean("voz", true)) {
                    String mText2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText2);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * The timer currently running, if any; start() and onPause cancel it, and onDestroy cancels it
     * as well.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, replaces any previous timer with a new one counting down from
     * timeRemaining in 100 ms steps, and then queues the start announcement if voice is enabled.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        //Cuenta atras desde el tiempo restante
        if (countDownTimer != null) countDownTimer.cancel();
        // Cancelling the old timer first keeps a second tap on continuar from leaving two timers
        // that both write timeRemaining and both reach onFinish.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // A flag raised by any handler stops this timer from inside its own tick;
                // timeRemaining is not updated on that tick, so it holds the value from the
                // previous one.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and 999 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // One progress step per 100 ms: 10000 ms gives 100, and 2500 ms gives 25.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on every live tick so that a later start() can continue from this
                    // point.
                    timeRemaining = millisUntilFinished;
                }
            }
            //Al terminar hacemos algo
            public void onFinish() {
                // A pause or cancel that arrives after the last tick still stops the cues and the
                // navigation.
                if (isPaused || isCanceled) return;
                //Condicion para reproducir sonido si es true
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Condicion para reproducir voz si es true
                if (sharedPref.getBoolean("voz", true)) {
                    // The cue speaks the first exercise's name, the same resource used for row 01.
                    String mText2 = Clase6Nivel1Entreno8.this.getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(mText2);
                }

                //reiniciamos el progressbar
                progressBar.setProgress(0);
                //Despues lanzamos la otra ventana
                Intent p = new Intent(Clase6Nivel1Entreno8.this, MainActivity1.class);
                // Started before finishAffinity, and with the transition animation disabled, so
                // the workout screen replaces this one with no visible animation.
                startActivity(p);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so back
                // from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();
        //Condicion para reproducir voz si es true
        if (sharedPref.getBoolean("voz", true)) {
            // Queued after the timer is started, so speech and countdown begin together.
            String mText1 = getResources().getString(R.string.start2);
            ttsManager.initQueue(mText1);
        }
    }

    @Override
    public void onBackPressed() {
        // Same path as the close button: cancel the countdown, finish, and reopen the level list.
        isCanceled = true;
        finish();
        Intent i = new Intent(this, Clase6ActivityNivel_1.class);
        startActivity(i);
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the listener adds no behaviour beyond the default.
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
     * Resumes the banner and, only when onPause stopped a live countdown, restarts it from
     * timeRemaining.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Cleared before start() so that one pause/resume pair restarts the countdown at most
        // once.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    /**
     * Pauses the banner along with the activity. It also stops a running countdown, which onResume
     * starts again.
     */
    public void onPause() {
        super.onPause();

        // Acts only on a live countdown: for example, if 6300 ms remain when the screen is
        // covered, the timer is cancelled, isPaused blocks any late callback, and resumeOnReturn
        // makes onResume call start() from 6300 ms. A countdown already paused or cancelled by a
        // handler is left alone.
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
     * Cancels the timer so that none of its callbacks touch views or start activities after the
     * activity is gone, then releases the banner.
     */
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
     * Inner class, so the button handlers call the enclosing activity's startActivity.
     */
    public class DialogMenu{
        DialogMenu(Context context){
            // Built from the context passed in, which is the activity that creates the menu.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);/** Se cierra al pulsar atras o fuera del cuadro de dialogo **/
            // The transparent window background lets the rounded edges of the custom layout show
            // through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));/** Transparencia en los bordes **/
            dialog.setContentView(R.layout.cuadro_dialogo_menu);/** XML personalizado **/
            // These lookups depend on the ids in cuadro_dialogo_menu; a missing id returns null
            // and the setOnClickListener calls below would then throw.
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();/** Cerrar el dialogo activo **/
                }
            });
            // Opens a store page with ACTION_VIEW; the dialog stays open behind the new activity.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            // Opens a developer listing page the same way; the dialog is not dismissed here
            // either.
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(i);
                }
            });
            // Shown last, once every button has its listener.
            dialog.show();
        }
    }
}
