/*
 * Introduces a routine before it starts. The screen shows its image, title and description and
 * eight exercise rows, and runs a 10-second countdown that, once it ends, opens MainActivity1.
 * onCreate does not start the countdown. start() builds it from timeRemaining when the continuar
 * button is tapped, and again from onResume when onPause interrupted a running countdown. Row taps
 * and the share, settings and pause buttons set isPaused, and row taps also set isCanceled. The
 * running timer polls these flags and cancels itself. Close and back set isCanceled and go to
 * RutinasActivity, while each row opens the detail screen for its exercise.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3;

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
import com.veldanex.workoutsuspension.ClasesB.Clases3.nivel_3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Entrenamientos.RutinasActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Rest-countdown screen for level 3, class 3: lists eight exercises with their GIFs and 40-second
 * labels, and counts down before opening MainActivity1 for the workout itself.
 */
public class Clase3ActivityNivel_3 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;
    /**
     * Both flags are polled by the running CountDownTimer, which cancels itself on its next
     * tick (at most about 100 ms later) once either is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * 10 000 ms, so the countdown shows 10 seconds and begins with a full bar (10000 / 100 = 100).
     * Each active tick overwrites it, so later starts continue from where the countdown stopped.
     */
    private long timeRemaining = 10000;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    public Clase3ActivityNivel_3() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase);

        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);
        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_03);
        TextView desc = this.findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_03);


        // Row n's text, GIF asset and detail extras below all refer to the same exercise resource,
        // so they must be changed together when a row is edited.
        TextView text01 = this.findViewById(R.id.text01);
        text01.setText(R.string.trx_11);
        TextView text02 = this.findViewById(R.id.text02);
        text02.setText(R.string.trx_15);
        TextView text03 = this.findViewById(R.id.text03);
        text03.setText(R.string.trx_02);
        TextView text04 = this.findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = this.findViewById(R.id.text05);
        text05.setText(R.string.trx_03);
        TextView text06 = this.findViewById(R.id.text06);
        text06.setText(R.string.trx_04);
        TextView text07 = this.findViewById(R.id.text07);
        text07.setText(R.string.trx_05);
        TextView text08 = this.findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        GifImageView gif01 = findViewById(R.id.gif01);
        // If a GIF asset cannot be read, the exception is ignored. That row shows no animation,
        // and the remaining rows still load.
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif01.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif03.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif04.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif05.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif06.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif07.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gif08.startAnimation();
        } catch (IOException ignored) {
        }

        // Fixed labels, not derived from any timer in this class.
        TextView secs01 = this.findViewById(R.id.secs01);
        secs01.setText("40");
        TextView secs02 = this.findViewById(R.id.secs02);
        secs02.setText("40");
        TextView secs03 = this.findViewById(R.id.secs03);
        secs03.setText("40");
        TextView secs04 = this.findViewById(R.id.secs04);
        secs04.setText("40");
        TextView secs05 = this.findViewById(R.id.secs05);
        secs05.setText("40");
        TextView secs06 = this.findViewById(R.id.secs06);
        secs06.setText("40");
        TextView secs07 = this.findViewById(R.id.secs07);
        secs07.setText("40");
        TextView secs08 = this.findViewById(R.id.secs08);
        secs08.setText("40");

        // The layout offers fifteen rows. Only the first eight are wired up, and the rest are
        // hidden further down.
        LinearLayout layoutEjer01 = this.findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = this.findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = this.findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = this.findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = this.findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = this.findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = this.findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = this.findViewById(R.id.layoutEjer08);
        LinearLayout layoutEjer09 = this.findViewById(R.id.layoutEjer09);
        LinearLayout layoutEjer10 = this.findViewById(R.id.layoutEjer10);
        LinearLayout layoutEjer11 = this.findViewById(R.id.layoutEjer11);
        LinearLayout layoutEjer12 = this.findViewById(R.id.layoutEjer12);
        LinearLayout layoutEjer13 = this.findViewById(R.id.layoutEjer13);
        LinearLayout layoutEjer14 = this.findViewById(R.id.layoutEjer14);
        LinearLayout layoutEjer15 = this.findViewById(R.id.layoutEjer15);

        // Title and description both read the same string resource, and both are passed to the
        // detail screen as extras.
        final String titu01 = this.getString(R.string.trx_11);
        final String des01 = this.getString(R.string.trx_11);
        final String titu02 = this.getString(R.string.trx_15);
        final String des02 = this.getString(R.string.trx_15);
        final String titu03 = this.getString(R.string.trx_02);
        final String des03 = this.getString(R.string.trx_02);
        final String titu04 = this.getString(R.string.trx_01);
        final String des04 = this.getString(R.string.trx_01);
        final String titu05 = this.getString(R.string.trx_03);
        final String des05 = this.getString(R.string.trx_03);
        final String titu06 = this.getString(R.string.trx_04);
        final String des06 = this.getString(R.string.trx_04);
        final String titu07 = this.getString(R.string.trx_05);
        final String des07 = this.getString(R.string.trx_05);
        final String titu08 = this.getString(R.string.trx_06);
        final String des08 = this.getString(R.string.trx_06);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops a running countdown, and also keeps onPause from
                // setting resumeOnReturn. Returning from the detail screen therefore leaves the
                // countdown stopped until continuar is tapped.
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu01);
                intentActivity.putExtra("desc", des01);
                intentActivity.putExtra("gif", "trx_11.gif");
                intentActivity.putExtra("video", "Fk57kheTfgQ");
                startActivity(intentActivity);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu02);
                intentActivity.putExtra("desc", des02);
                intentActivity.putExtra("gif", "trx_15.gif");
                intentActivity.putExtra("video", "1vX7DHlMyOo");
                startActivity(intentActivity);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu03);
                intentActivity.putExtra("desc", des03);
                intentActivity.putExtra("gif", "trx_02.gif");
                intentActivity.putExtra("video", "S8EtXsz4uhk");
                startActivity(intentActivity);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu04);
                intentActivity.putExtra("desc", des04);
                intentActivity.putExtra("gif", "trx_01.gif");
                intentActivity.putExtra("video", "S8EtXsz4uhk");
                startActivity(intentActivity);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu05);
                intentActivity.putExtra("desc", des05);
                intentActivity.putExtra("gif", "trx_03.gif");
                intentActivity.putExtra("video", "71elshiqis0");
                startActivity(intentActivity);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu06);
                intentActivity.putExtra("desc", des06);
                intentActivity.putExtra("gif", "trx_04.gif");
                intentActivity.putExtra("video", "YydaGr2-88o");
                startActivity(intentActivity);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu07);
                intentActivity.putExtra("desc", des07);
                intentActivity.putExtra("gif", "trx_05.gif");
                intentActivity.putExtra("video", "Le_HtGd7_SU");
                startActivity(intentActivity);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intentActivity = new Intent(Clase3ActivityNivel_3.this, DetailActivityClases.class);
                intentActivity.putExtra("titulo", titu08);
                intentActivity.putExtra("desc", des08);
                intentActivity.putExtra("gif", "trx_06.gif");
                intentActivity.putExtra("video", "k7OD8v9VTC8");
                startActivity(intentActivity);
            }
        });

        // Hides the seven unused rows so only the eight configured exercises appear.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Publi
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar is drawn mirrored and drains from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The second label shows the start prompt until the first active tick clears it.
        textView2.setText(R.string.start);

        // Created before any handler can call initQueue. The pause button and start() use it only
        // after taps or resumes.
        ttsManager = new TTSManager();
        ttsManager.init(Clase3ActivityNivel_3.this);

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes the timer cancel itself and keeps its onFinish from opening
                // MainActivity1. This screen is finished and RutinasActivity opened in its place.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasActivity.class));
            }
        });

        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so onPause does not mark resumeOnReturn. After sharing,
                // the countdown stays stopped until continuar is tapped.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonComment = this.findViewById(R.id.buttonMenu);
        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, and the instance is not kept. The
                // countdown is not paused by this button.
                DialogMenu dialog = new DialogMenu(Clase3ActivityNivel_3.this);
            }
        });

        ImageView buttonEditar = this.findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened with the countdown paused. As with sharing, it
                // does not restart on return.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read only inside handlers and timer callbacks, all of which run after onCreate has
        // assigned it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView resumir = this.findViewById(R.id.continuar);
        resumir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() clears both flags. A tap while the countdown is already running replaces
                // the timer with a new one starting from the current timeRemaining.
                start();
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken message depends on the "voz" preference, which defaults to on.
                // Setting the flag alone is what stops the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = Clase3ActivityNivel_3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Builds and shows the menu dialog entirely in its constructor. Both store buttons open an
     * ACTION_VIEW intent and leave the dialog open behind the opened page.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtraApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(browserIntent);
                }
            });

            buttonOtraApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(browserIntent);
                }
            });
            dialog.show();
        }
    }

    /**
     * Null until the first call to start(). onPause and onDestroy check for null before using it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Resets both flags, replaces any earlier timer with one built from timeRemaining, and
     * announces the start when "voz" is on. It is called from the continuar button and from
     * onResume.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        // Ticks every 100 ms. Each start() builds a new timer from the current timeRemaining and
        // cancels any earlier timer.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by integer division, so 9 950 ms shows "9" and the label reads
                    // "0" during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Examples: 10 000 ms gives 100, 5 000 ms gives 50, and under 100 ms gives 0.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // If a pause or cancel arrived after the last tick, the screen does not move on.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the first row's exercise before the workout screen opens.
                    String name = Clase3ActivityNivel_3.this.getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent intentActivity;
                intentActivity = new Intent(Clase3ActivityNivel_3.this, MainActivity1.class);
                startActivity(intentActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, so back from MainActivity1 does not return here.
                finishAffinity();
            }
        }.start();

        // Runs on every start(), including the automatic restart from onResume, so the start
        // message is heard again then.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }

    }

    @Override
    public void onBackPressed() {
        // Same exit as the close button: cancel the countdown, finish, and open RutinasActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasActivity.class));
    }

    private void setUpBottomBanner() {
        // The ad request marks DEVICE_ID as a test device. The attached listener has empty
        // callbacks.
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

        // The flag is cleared before restarting so that a later resume does not restart the
        // countdown a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is interrupted and marked for restart. One the
        // user paused, or a screen that is leaving, stays as it is. Example: the app goes to the
        // background mid-count, onPause cancels the timer with timeRemaining, say 6 300 ms, and
        // onResume calls start() to continue from 6 300 ms.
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
        // Cancels the countdown so it cannot finish into MainActivity1 after this screen is
        // destroyed, then releases the ad view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
