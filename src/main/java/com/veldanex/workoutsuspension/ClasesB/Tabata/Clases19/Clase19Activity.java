/*
 * Shows the preview screen for one Tabata class and runs a ten-second lead-in countdown that opens
 * the workout. The screen lists eight exercises, each with an animated GIF and a fixed "20"
 * seconds label, and tapping a row opens that exercise's detail screen. The countdown starts only
 * from the continue button. The flags isPaused and isCanceled are shared by the buttons, the timer
 * callbacks and the lifecycle methods: any of them can stop the timer on its next tick, while
 * timeRemaining keeps the last shown value so a restart continues from there. When the countdown
 * finishes, it plays a whistle and speaks the first exercise, each only if the matching preference
 * is on. It then starts MainActivity1 and closes this task's activities.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19;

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
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.ClasesB.Clases.SoundPool;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.ClasesB.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.ClasesB.Tabata.ClaseTabataActivity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases19.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({"deprecation", "EmptyMethod"})
public class Clase19Activity extends AppCompatActivity {

    private AdView mBottomBanner;
    // Passed to the ad request builder as a test device ID in setUpBottomBanner.
    public static final String DEVICE_ID = "906FB8606332A5E071BAD74C4253C7BC";
    private ProgressBar progressBar;
    private TextView textView, textView2;

    private TTSManager ttsManager = null;

    // Set by the pause, share and row buttons and by onPause; the running timer reads it on each
    // tick and cancels itself.
    private boolean isPaused = false;
    // Set when the user leaves through close, back or an exercise row; like isPaused it stops the
    // timer, and it also keeps onPause from arming an automatic resume.
    private boolean isCanceled = false;
    // Countdown length in milliseconds, starting at 10000 (ten seconds); each tick overwrites it,
    // so after a pause start() resumes from the last tick's value rather than from ten seconds.
    private long timeRemaining = 10000;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity and resets the
        // countdown fields.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_tabata);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_11);


        ((TextView) findViewById(R.id.titulo)).setText(R.string.clases_b_19);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_19);

        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);

        GifImageView gifView01 = findViewById(R.id.gif01);
        try {
            // Reads the whole GIF asset into a byte array for the view; if the asset cannot be
            // opened, the exception is swallowed and this view stays without an animation.
            gifView01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gifView01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView02 = findViewById(R.id.gif02);
        try {
            gifView02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gifView02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView03 = findViewById(R.id.gif03);
        try {
            gifView03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gifView03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView04 = findViewById(R.id.gif04);
        try {
            gifView04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gifView04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView05 = findViewById(R.id.gif05);
        try {
            gifView05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gifView05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView06 = findViewById(R.id.gif06);
        try {
            gifView06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gifView06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView07 = findViewById(R.id.gif07);
        try {
            gifView07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gifView07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gifView08 = findViewById(R.id.gif08);
        try {
            gifView08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gifView08.startAnimation();
        } catch (IOException e) {
        }

        ((TextView) findViewById(R.id.secs01)).setText("20");
        ((TextView) findViewById(R.id.secs02)).setText("20");
        ((TextView) findViewById(R.id.secs03)).setText("20");
        ((TextView) findViewById(R.id.secs04)).setText("20");
        ((TextView) findViewById(R.id.secs05)).setText("20");
        ((TextView) findViewById(R.id.secs06)).setText("20");
        ((TextView) findViewById(R.id.secs07)).setText("20");
        ((TextView) findViewById(R.id.secs08)).setText("20");


        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);


        // Each title and description pair reads the same string resource, so the detail screen
        // receives the exercise name in both extras.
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


        // Setting both flags makes a running countdown cancel on its next tick. Because isCanceled
        // is set, onPause will not arm resumeOnReturn, so returning from the detail screen leaves
        // the timer stopped until continue is pressed. The extras carry the title, the
        // description, the GIF asset file name and a video ID.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11" + ".gif");
                intent.putExtra("video","Fk57kheTfgQ");
                startActivity(intent);

            }
        });

        // Same as the first row, for the second exercise and its own GIF and video ID.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15" + ".gif");
                intent.putExtra("video","1vX7DHlMyOo");
                startActivity(intent);

            }
        });


        // Same pattern for the third exercise.
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02" + ".gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);

            }
        });

        // Same pattern for the fourth exercise.
        layoutEjer04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01" + ".gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });

        // Same pattern for the fifth exercise.
        layoutEjer05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03" + ".gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });

        // Same pattern for the sixth exercise.
        layoutEjer06.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04" + ".gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });

        // Same pattern for the seventh exercise.
        layoutEjer07.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05" + ".gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });

        // Same pattern for the eighth exercise.
        layoutEjer08.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;

                Intent intent = new Intent(Clase19Activity.this, com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06" + ".gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });


        // bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar 180 degrees so it draws from the opposite end as the progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        textView2 = (TextView) findViewById(R.id.timer2);
        // The second label shows the start prompt until the first tick clears it.
        textView2.setText(R.string.start);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Sets isCanceled before leaving so the countdown cannot reach onFinish and open the
        // workout after this screen is closed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isCanceled = true;

                Clase19Activity.this.finish();
                startActivity(new Intent(getApplicationContext(), ClaseTabataActivity.class));

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only pauses; the chooser then covers the screen, and onPause sees isPaused
                // already set, so it does not arm an automatic resume.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object does not need
                // to be kept.
                DialogMenu dialogMenu = new DialogMenu(Clase19Activity.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplication(), UserSettingsActivity.class));

            }
        });

        // Assigned before any click can happen, because the listeners above read it only when
        // clicked. The "voz" (speech) and "pito" (whistle) keys both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the pause phrase before setting the flag; the timer then stops on its
                // next tick, within 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    // Null until the first start(); each start() replaces it with a new timer built from the
    // current timeRemaining.
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    // Clears both flags, then counts down from timeRemaining in 100 ms steps. For example, if a
    // pause stopped the timer after the tick at 6400 ms, the next start runs from 6400.
    private void start() {

        isPaused = false;
        isCanceled = false;
        long millisInFuture = timeRemaining;
        long countDownInterval = 100;
        // A timer still running is cancelled first, so only one counts down.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause flag works by letting the timer cancel itself on its next tick, up to
                // 100 ms after the flag is set. A pause does not stop the tick that set
                // timeRemaining, so resuming picks up from the last shown value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates: 7350 ms shows "7", and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Progress is tenths of a second: 10000 ms gives 100 and 7350 ms gives 73.
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Skips the whistle, speech and navigation if a pause or cancel landed after the
                // last tick, so a stopped countdown never opens the workout.
                if (isPaused || isCanceled) return;

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The first exercise name is spoken as the workout screen opens; it matches
                    // the first entry in the list (trx_11).
                    String toSpeak = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Clase19Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the same task, so going back from
                // the workout screen does not return here.
                Clase19Activity.this.finishAffinity();
            }

        }.start();
        // Queued after the timer starts and on every start(), including restarts from onResume, so
        // the start phrase is spoken again after each resume.
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak);
        }
    }

    @Override
    public void onBackPressed() {

        // Same as the close button: the flag stops the countdown before the screen is replaced by
        // the Tabata class list.
        isCanceled = true;

        Clase19Activity.this.finish();
        startActivity(new Intent(Clase19Activity.this, ClaseTabataActivity.class));

    }

    /**
     * Sets up the bottom banner ad.
     */
    private void setUpBottomBanner() {
        // Create ad request for the bottom banner ad
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // load the bottom banner ad
        mBottomBanner.loadAd(adRequest2);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // Non-static inner class, so the button handlers call startActivity on the enclosing activity.
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            // Removes the title bar, and the transparent window background lets the layout's own
            // background show. Cancelable means the back key dismisses the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);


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

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
