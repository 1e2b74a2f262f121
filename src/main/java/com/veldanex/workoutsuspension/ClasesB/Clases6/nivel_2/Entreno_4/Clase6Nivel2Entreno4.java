/*
 * Shows one workout day of eight exercises, each with a title, an animated GIF read from the app's
 * assets and a fixed "20" label, and runs a 10-second countdown that, once it reaches zero, opens
 * MainActivity1. onCreate fills the views and wires every button. start() builds the countdown:
 * each tick updates the timer text and progress bar and saves the time left. The flags isPaused
 * and isCanceled are shared by the buttons, the timer callbacks and the lifecycle methods. Buttons
 * only raise them, the timer checks them on each tick and in onFinish, and onPause and onResume
 * use them with resumeOnReturn to stop a running countdown and start it again.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel2Entreno4 extends AppCompatActivity {

    /**
     * Given to the ad request builder as a test device in setUpBottomBanner; in this class nothing
     * else reads it.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;

    /**
     * Raised by the pause button, the exercise rows, share and onPause, and cleared only by
     * start(). While it is true the timer cancels itself on its next tick and onFinish returns
     * without doing anything.
     */
    private boolean isPaused = false;
    /**
     * Raised by the exercise rows, close and back, and cleared only by start(). It stops the timer
     * the same way isPaused does, but close and back also leave the screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown. It starts at 10000 and is overwritten on each running
     * tick, so calling start() after a pause resumes from the last tick instead of from ten
     * seconds. No code in this class sets it back to 10000.
     */
    private long timeRemaining = 10000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout has slots for fifteen exercises; this screen fills eight and hides the rest
        // further down.
        setContentView(R.layout.activity_clase);

        String titu01;
        String des01;
        String titu02;
        String des02;
        String titu03;
        String des03;
        String titu04;
        String des04;
        String titu05;
        String des05;
        String titu06;
        String des06;
        String titu07;
        String des07;
        String titu08;
        String des08;

        // Header image, day title and session description, all taken from resources.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia7);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_22);
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_17);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_09);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_03);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_18);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_13);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_12);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_19);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_10);

        // Each GIF is read fully into a byte array from the assets folder and handed to its
        // GifImageView. If the asset cannot be opened or read, the IOException is caught and that
        // view is left without an animation while the others still load.
        final GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream istr = getAssets().open("trx_17.gif");
            byte[] bytes = IOUtils.toByteArray(istr);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream istr02 = getAssets().open("trx_09.gif");
            byte[] bytes02 = IOUtils.toByteArray(istr02);
            gif02.setBytes(bytes02);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream istr03 = getAssets().open("trx_03.gif");
            byte[] bytes03 = IOUtils.toByteArray(istr03);
            gif03.setBytes(bytes03);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream istr04 = getAssets().open("trx_18.gif");
            byte[] bytes04 = IOUtils.toByteArray(istr04);
            gif04.setBytes(bytes04);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream istr05 = getAssets().open("trx_13.gif");
            byte[] bytes05 = IOUtils.toByteArray(istr05);
            gif05.setBytes(bytes05);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream istr06 = getAssets().open("trx_12.gif");
            byte[] bytes06 = IOUtils.toByteArray(istr06);
            gif06.setBytes(bytes06);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        final GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream istr07 = getAssets().open("trx_19.gif");
            byte[] bytes07 = IOUtils.toByteArray(istr07);
            gif07.setBytes(bytes07);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }


        final GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream istr08 = getAssets().open("trx_10.gif");
            byte[] bytes08 = IOUtils.toByteArray(istr08);
            gif08.setBytes(bytes08);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Every exercise shows the same fixed "20" text. The label plays no part in the countdown,
        // which runs from timeRemaining.
        TextView secs01 = findViewById(R.id.secs01);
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

        // Rows 1 to 8 get click handlers below; rows 9 to 15 are only looked up so they can be
        // hidden.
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

        titu01 = getString(R.string.trx_17);
        des01 = getString(R.string.trx_17);
        titu02 = getString(R.string.trx_09);
        des02 = getString(R.string.trx_09);
        titu03 = getString(R.string.trx_03);
        des03 = getString(R.string.trx_03);
        titu04 = getString(R.string.trx_18);
        des04 = getString(R.string.trx_18);
        titu05 = getString(R.string.trx_13);
        des05 = getString(R.string.trx_13);
        titu06 = getString(R.string.trx_12);
        des06 = getString(R.string.trx_12);
        titu07 = getString(R.string.trx_19);
        des07 = getString(R.string.trx_19);
        titu08 = getString(R.string.trx_10);
        des08 = getString(R.string.trx_10);


        // Copied into final locals so the anonymous listener can capture them.
        final String finalTitu01 = titu01;
        final String finalDes01 = des01;
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving, so the countdown stops on its next tick
                // and onPause finds it already flagged and does not set resumeOnReturn. After
                // coming back from the detail screen the countdown stays stopped until continuar
                // is tapped.
                isPaused = true;
                isCanceled = true;

                // The detail screen receives the title, the description, the asset name of this
                // row's GIF and a video id string, under the keys titulo, desc, gif and video.
                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu01);
                intent.putExtra("desc", finalDes01);
                intent.putExtra("gif", "trx_17.gif");
                intent.putExtra("video", "bbwHnc35guY");
                startActivity(intent);
            }
        });

        final String finalTitu02 = titu02;
        final String finalDes02 = des02;
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu02);
                intent.putExtra("desc", finalDes02);
                intent.putExtra("gif", "trx_09.gif");
                intent.putExtra("video", "YzOvnvRDBLQ");
                startActivity(intent);
            }
        });

        final String finalTitu03 = titu03;
        final String finalDes03 = des03;
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu03);
                intent.putExtra("desc", finalDes03);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        final String finalTitu04 = titu04;
        final String finalDes04 = des04;
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu04);
                intent.putExtra("desc", finalDes04);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });

        final String finalTitu05 = titu05;
        final String finalDes05 = des05;
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu05);
                intent.putExtra("desc", finalDes05);
                intent.putExtra("gif", "trx_13.gif");
                intent.putExtra("video", "q9oUsnOHtME");
                startActivity(intent);
            }
        });

        final String finalTitu06 = titu06;
        final String finalDes06 = des06;
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu06);
                intent.putExtra("desc", finalDes06);
                intent.putExtra("gif", "trx_12.gif");
                intent.putExtra("video", "0ClPx1LCoBg");
                startActivity(intent);
            }
        });

        final String finalTitu07 = titu07;
        final String finalDes07 = des07;
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu07);
                intent.putExtra("desc", finalDes07);
                intent.putExtra("gif", "trx_19.gif");
                intent.putExtra("video", "IOi_UpRf5a4");
                startActivity(intent);
            }
        });

        final String finalTitu08 = titu08;
        final String finalDes08 = des08;
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                Intent intent = new Intent(Clase6Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", finalTitu08);
                intent.putExtra("desc", finalDes08);
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", "X4llxIUyG6s");
                startActivity(intent);
            }
        });

        // GONE removes the seven unused rows from the layout, so they take no space in the list.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        // The banner is looked up before setUpBottomBanner so that mBottomBanner is set when the
        // ad load starts.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        this.progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar flipped, so its fill runs from the opposite end as
        // the progress value falls.
        this.progressBar.setRotation(180.0f);
        this.textView = findViewById(R.id.timer);
        this.textView2 = findViewById(R.id.timer2);
        // timer2 shows the start prompt until the first running tick clears it.
        textView2.setText(R.string.start);
        // The speech manager is set up here, before any initQueue call from the pause button,
        // start() or onFinish.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        findViewById(R.id.buttonClose).setOnClickListener(view -> {
            // Raising isCanceled means a tick still pending cancels the timer and onFinish does
            // nothing. The screen is closed and the level list activity is opened in its place.
            isCanceled = true;
            finish();
            startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is raised, so the timer stops on its next tick and onPause leaves
                // it stopped. After sharing, the user resumes with continuar.
                isPaused = true;
                Intent sendIntent = new Intent();
                String shareMessage = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building a DialogMenu creates and shows the dialog; nothing else is done with
                // the instance.
                final DialogMenu dialogoMenu = new DialogMenu(Clase6Nivel2Entreno4.this);
            }
        });

        findViewById(R.id.buttonEditar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is raised here, so a running countdown is stopped by onPause with
                // resumeOnReturn set, and onResume restarts it from timeRemaining on return.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read by the pause button, start() and onFinish. The key voz turns spoken messages on or
        // off and pito the whistle, and both count as on when unset.
        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.continuar).setOnClickListener(view -> start());
        findViewById(R.id.pausa).setOnClickListener(view -> {
            // The spoken pause message is queued only when voice is on. The flag is raised either
            // way and takes effect on the timer's next tick.
            if (sharedPref.getBoolean("voz", true)) {
                String mytext = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(mytext);
            }
            isPaused = true;
        });

        onNewIntent(getIntent());
    }

    /**
     * The current countdown instance: start() replaces it, and onPause and onDestroy cancel it. It
     * is null until start() first runs, which is why those methods check it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a new timer for timeRemaining milliseconds with a 100 ms tick,
     * then queues the spoken start message if voice is on. Called by the continuar button, and by
     * onResume when onPause stopped a running countdown.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Resumes the countdown from where it was last paused
        long timeRemaining = this.timeRemaining;
        // Any earlier timer is cancelled first, so a second tap on continuar replaces it instead
        // of leaving two timers writing to the same views.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Buttons that pause or cancel only raise flags, and the running timer stops
                // itself on its next tick. A flag set by a button therefore takes effect within
                // about 100 ms, not at once.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Both values use integer division. Example: with 9950 ms left the text shows
                    // 9950 / 1000 = 9 and the bar gets 9950 / 100 = 99, so the shown second drops
                    // as soon as part of a second has passed.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int i = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(i);

                    // Saved only on a running tick, so a tick that finds a flag raised keeps the
                    // last saved value for the next start().
                    Clase6Nivel2Entreno4.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // A timer that ends after a pause or cancel flag was raised does nothing, so a
                // stopped session does not move on to the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String mytext = getResources().getString(R.string.trx_17);
                    ttsManager.initQueue(mytext);
                }
                // The bar is emptied because the last tick may have left a small value on it.
                progressBar.setProgress(0);

                // MainActivity1 opens with no transition animation. finishAffinity then finishes
                // this activity and the ones directly below it in the task that share its
                // affinity, so going back from the next screen does not return here.
                Intent intent = new Intent(Clase6Nivel2Entreno4.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                Clase6Nivel2Entreno4.this.finishAffinity();
            }
        }.start();
        // The start prompt is queued after the timer starts, on every call, including restarts
        // from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String mytext = getResources().getString(R.string.start2);
            ttsManager.initQueue(mytext);
        }
    }

    @Override
    public void onBackPressed() {
        // Same steps as the close button: raise the cancel flag, finish, and open the level list
        // activity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

    private void setUpBottomBanner() {
        // Loaded once, from onCreate. The listener's callbacks are empty, so load and close events
        // cause no action here.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // Guarded because onResume may run in cases where the banner was not found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // resumeOnReturn is cleared before start() so a later onResume does not start the
        // countdown a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that exists and has no flag raised is stopped and marked for resuming.
        // A countdown the user paused or cancelled stays stopped after the screen returns.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelled at once instead of waiting for the next tick. isPaused is raised so the
            // state matches what the pause button would leave, and start() clears it again.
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
        // The timer is cancelled so its callbacks stop once the screen is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner class so its listeners can call the activity's startActivity. All the work happens
     * in the constructor, which builds the menu dialog, wires its buttons and shows it.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            // The dialog has no title bar, the back key can cancel it, and its window background
            // is transparent so only the layout's own shapes show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView mCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button mbuttonPro = dialog.findViewById(R.id.buttonPro);
            Button mbuttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            mCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button only dismisses the dialog and starts nothing.
                    dialog.dismiss();
                }
            });

            mbuttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both store buttons open a web address with ACTION_VIEW, so the system picks
                    // the app that handles it. The dialog is not dismissed and is still there on
                    // return.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });

            mbuttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // The dialog is shown only after all three buttons have their listeners.
            dialog.show();
        }
    }
}
