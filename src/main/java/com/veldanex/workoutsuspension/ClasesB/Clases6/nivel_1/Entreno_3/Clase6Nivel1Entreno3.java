/*
 * Shows one workout session screen: eight exercises with their names, looping GIFs from assets and
 * a fixed 20 second label, plus a 10 second countdown that opens MainActivity1 when it runs out.
 * Tapping an exercise row opens a detail screen, passing the exercise's name, GIF file name and
 * video id as extras. start() drives the countdown by building a new timer from the shared
 * timeRemaining field. The pause, cancel and navigation handlers only set isPaused or isCanceled,
 * and the timer's next tick or its finish callback reacts to them. onPause and onResume use
 * resumeOnReturn to stop a running countdown when the screen leaves the foreground and restart it
 * when it comes back.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_1.Entreno_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Also hosts the bottom banner ad and the share, settings and menu buttons. All view wiring
 * happens once, in onCreate.
 */
public class Clase6Nivel1Entreno3 extends AppCompatActivity {

    /**
     * Listed as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    /**
     * Each running tick sets it to the remaining time in tenths of a second, so the 10000 ms start
     * maps to 100 and the bar falls toward 0.
     */
    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left, truncated by integer division: 7350 ms shows 7.
     */
    private TextView textView;
    /**
     * Shows the start label until the first running tick clears it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate. It queues the pause, start and finish announcements.
     */
    private TTSManager ttsManager = null;
    /**
     * Pausing and leaving stop a running countdown through these two flags. The timer checks them
     * on every tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the countdown, 10 seconds at first. Only a running tick lowers it, and
     * start() reads it, so a restart continues from the last tick instead of going back to 10 s.
     */
    private long timeRemaining = 10000;
    /**
     * The default preferences, read each time a cue is about to play rather than cached, so the
     * stored "voz" and "pito" values at that moment decide the cue.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_tabata);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia5);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_18);

        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);

        // Each GIF is read fully from assets into memory and then animated. A missing or
        // unreadable file throws IOException, which is ignored, so that slot simply shows no
        // animation and the other seven still load.
        GifImageView gifView01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gifView01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gifView01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gifView02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gifView02.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gifView03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gifView03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gifView04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gifView04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gifView05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gifView05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gifView06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gifView06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gifView07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gifView07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gifView08 = (GifImageView) findViewById(R.id.gif08);
        try {
            gifView08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gifView08.startAnimation();
        } catch (IOException ignored) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("20");
        ((TextView) findViewById(R.id.secs02)).setText("20");
        ((TextView) findViewById(R.id.secs03)).setText("20");
        ((TextView) findViewById(R.id.secs04)).setText("20");
        ((TextView) findViewById(R.id.secs05)).setText("20");
        ((TextView) findViewById(R.id.secs06)).setText("20");
        ((TextView) findViewById(R.id.secs07)).setText("20");
        ((TextView) findViewById(R.id.secs08)).setText("20");

        // These eight rows are the tap targets that open each exercise's detail screen.
        LinearLayout layoutEjer01 = (LinearLayout) findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = (LinearLayout) findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = (LinearLayout) findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = (LinearLayout) findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = (LinearLayout) findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = (LinearLayout) findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = (LinearLayout) findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = (LinearLayout) findViewById(R.id.layoutEjer08);

        // For every exercise, the title and the description extra are both read from the same
        // string resource.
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

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops a running countdown at its next tick. Because the flags
                // are already set when onPause runs, onPause schedules no resume, so after
                // returning from the detail screen the countdown stays stopped until Continue is
                // pressed. All eight rows follow this order.
                isPaused = true;
                isCanceled = true;
                // The extras carry the title, the description, the GIF asset file name and a video
                // id string. Each later row repeats this with its own values.
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu01);
                DetailActivityClases.putExtra("desc", des01);
                DetailActivityClases.putExtra("gif", "trx_11.gif");
                DetailActivityClases.putExtra("video", "Fk57kheTfgQ");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu02);
                DetailActivityClases.putExtra("desc", des02);
                DetailActivityClases.putExtra("gif", "trx_15.gif");
                DetailActivityClases.putExtra("video", "1vX7DHlMyOo");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu03);
                DetailActivityClases.putExtra("desc", des03);
                DetailActivityClases.putExtra("gif", "trx_02.gif");
                DetailActivityClases.putExtra("video", "S8EtXsz4uhk");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu04);
                DetailActivityClases.putExtra("desc", des04);
                DetailActivityClases.putExtra("gif", "trx_01.gif");
                DetailActivityClases.putExtra("video", "zo6UENcKIsg");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu05);
                DetailActivityClases.putExtra("desc", des05);
                DetailActivityClases.putExtra("gif", "trx_03.gif");
                DetailActivityClases.putExtra("video", "71elshiqis0");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu06);
                DetailActivityClases.putExtra("desc", des06);
                DetailActivityClases.putExtra("gif", "trx_04.gif");
                DetailActivityClases.putExtra("video", "YydaGr2-88o");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu07);
                DetailActivityClases.putExtra("desc", des07);
                DetailActivityClases.putExtra("gif", "trx_05.gif");
                DetailActivityClases.putExtra("video", "Le_HtGd7_SU");
                startActivity(DetailActivityClases);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent DetailActivityClases = new Intent(Clase6Nivel1Entreno3.this, DetailActivityClases.class);
                DetailActivityClases.putExtra("titulo", titu08);
                DetailActivityClases.putExtra("desc", des08);
                DetailActivityClases.putExtra("gif", "trx_06.gif");
                DetailActivityClases.putExtra("video", "k7OD8v9VTC8");
                startActivity(DetailActivityClases);
            }

        });

        //Ads//////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Must run after the banner view is looked up, or mBottomBanner would still be null when
        // the request is loaded.
        setUpBottomBanner();
        //Ads/////////////////////////////////////////////////////////////////////////////////////

        //Temporito
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, which mirrors the direction in which the bar empties as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // Set up before any button can queue speech, since Pause and start() both call initQueue
        // on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isCanceled is set here. The next tick cancels the timer, and onFinish
                // returns early if it still fires. The screen is then replaced by the level list.
                Clase6Nivel1Entreno3.this.isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share only pauses. Because isPaused is already set when onPause runs, the
                // countdown does not restart by itself after the chooser closes; Continue restarts
                // it from timeRemaining.
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.buttonMenu)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The DialogMenu constructor builds and shows the dialog itself, so no reference
                // is kept. The countdown is not paused and keeps running behind the menu.
                DialogMenu dialogoMenu = new DialogMenu(Clase6Nivel1Entreno3.this);
            }
        });

        ((ImageView) findViewById(R.id.buttonEditar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before the settings screen opens means onPause schedules no resume, so
                // the countdown continues only when Continue is pressed.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before any of the handlers below can run, since Pause and start() read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button does both the first start and every resume after a pause,
                // because start() always sizes the new timer from timeRemaining.
                start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause announcement is spoken only when "voz" is true, and it defaults to
                // true when the key was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String textp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textp);
                }
                isPaused = true;
            }
        });
        // Hands the launch intent to onNewIntent. This class does not override it, so only the
        // inherited handling applies.
        onNewIntent(getIntent());
    }

    /**
     * The current timer. Each start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Resets both flags first. A flag left true would make the new timer cancel itself on its
     * first tick, and onFinish would then skip the transition.
     */
    private void start() {

        isPaused = false;
        isCanceled = false;

        // A snapshot of the field taken before the timer is built. Ticks update the field, while
        // this copy only sets the new timer's length.
        long timeRemaining = this.timeRemaining;

        // A fresh timer starts from the remaining time saved by the last tick, so Continue resumes
        // where Pause left off. Ticks come every 100 ms. This timer cannot be paused itself.
        // Pause, Cancel and the other stop buttons only set flags, and the next tick reacts to them
        // by cancelling.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Example: at millisUntilFinished 7350 the label shows 7, progress is 73 and
                // timeRemaining becomes 7350. Pausing then and pressing Continue builds a 7350 ms
                // timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    Clase6Nivel1Entreno3.this.timeRemaining = millisUntilFinished;
                } else {
                    // The first tick that sees a flag cancels the timer, and timeRemaining keeps
                    // the value written by the previous running tick.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel set after the last tick still blocks the cues and the screen
                // change here.
                if (isPaused || isCanceled) return;
                // The whistle and the voice cue are each controlled by their own preference, and
                // both default to on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent MainActivityClases = new Intent(Clase6Nivel1Entreno3.this, MainActivity1.class);
                startActivity(MainActivityClases);
                // Turns off the transition animation. finishAffinity then closes this screen and
                // the activities below it in the task that share its affinity, so going back from
                // MainActivity1 does not return here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Queued right after the timer starts, on every call, including the restart that onResume
        // triggers.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_1.class));
    }

    /**
     * Builds a request that lists DEVICE_ID as a test device and loads it into the banner. Both
     * listener callbacks are empty, so load and close events have no effect.
     */
    private void setUpBottomBanner() {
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

    /**
     * An inner class, so its buttons can start activities through the outer activity. Constructing
     * it is all that is needed to show the menu.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside also closes it, in addition to the
            // close icon.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own background show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView cancelar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);

            cancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a store page through whatever app handles ACTION_VIEW for that URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    Clase6Nivel1Entreno3.this.startActivity(browserIntent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                    Clase6Nivel1Entreno3.this.startActivity(browserIntent);
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (countDownTimer != null && !isPaused && !isCanceled) {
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
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
