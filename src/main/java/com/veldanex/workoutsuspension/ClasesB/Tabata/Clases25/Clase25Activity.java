/*
 * Shows the overview of a Tabata class before it starts: header and description, eight exercise
 * rows with GIFs and "20" second labels, and a 10-second start countdown. The countdown does not
 * run on its own. The continue button calls start(), which builds a timer from timeRemaining; when
 * that timer ends with no flag set, it whistles and speaks according to the "pito" and "voz"
 * preferences and opens MainActivity1. Pause, share and the exercise rows set isPaused or
 * isCanceled, which the next tick turns into cancel(). onPause and onResume use resumeOnReturn to
 * stop a running countdown while the screen is hidden and start it again afterwards.
 */
package com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25;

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
import com.veldanex.workoutsuspension.ClasesB.Tabata.ClaseTabataActivity;
import com.veldanex.workoutsuspension.ClasesB.Tabata.Clases25.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase25Activity extends AppCompatActivity {

    // ADS
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView, textView2;
    /**
     * While true, ticks cancel the running timer and onFinish does nothing. Only start() clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set by the close button, back and the exercise rows. It stops ticks and blocks onFinish the
     * same way isPaused does, and onPause treats either flag as a countdown the user already
     * stopped.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 10 * 1000 = 10000 ms, the length of the pre-start countdown. start() uses it as
     * the timer length and each running tick overwrites it, so a restart continues from the last
     * tick.
     */
    private long timeRemaining = 10 * 1000;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so rotation does not recreate the screen and reset timeRemaining to
        // 10000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_tabata);

        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_11);

        TextView textViewT = (TextView)findViewById(R.id.titulo);
        textViewT.setText(R.string.clases_b_25);
        TextView textViewD = (TextView)findViewById(R.id.desc);
        textViewD.setText(R.string.Desc_clases_b_25);

        // Each of the eight rows gets the same exercise name, the same GIF asset and a fixed "20"
        // label. All eight ids must exist in activity_clase_tabata or findViewById returns null
        // here.
        TextView text01 = (TextView)findViewById(R.id.text01);
        text01.setText(R.string.trx_01);
        TextView text02 = (TextView)findViewById(R.id.text02);
        text02.setText(R.string.trx_01);
        TextView text03 = (TextView)findViewById(R.id.text03);
        text03.setText(R.string.trx_01);
        TextView text04 = (TextView)findViewById(R.id.text04);
        text04.setText(R.string.trx_01);
        TextView text05 = (TextView)findViewById(R.id.text05);
        text05.setText(R.string.trx_01);
        TextView text06 = (TextView)findViewById(R.id.text06);
        text06.setText(R.string.trx_01);
        TextView text07 = (TextView)findViewById(R.id.text07);
        text07.setText(R.string.trx_01);
        TextView text08 = (TextView)findViewById(R.id.text08);
        text08.setText(R.string.trx_01);

        GifImageView gif01 = (GifImageView)findViewById(R.id.gif01);
        // Each asset is read into a byte array for its own view. A failed read is ignored and
        // leaves that view without animation.
        try { gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif01.startAnimation(); } catch (IOException e) {}
        GifImageView gif02 = (GifImageView)findViewById(R.id.gif02);
        try { gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif02.startAnimation(); } catch (IOException e) {}
        GifImageView gif03 = (GifImageView)findViewById(R.id.gif03);
        try { gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif03.startAnimation(); } catch (IOException e) {}
        GifImageView gif04 = (GifImageView)findViewById(R.id.gif04);
        try { gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif04.startAnimation(); } catch (IOException e) {}
        GifImageView gif05 = (GifImageView)findViewById(R.id.gif05);
        try { gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif05.startAnimation(); } catch (IOException e) {}
        GifImageView gif06 = (GifImageView)findViewById(R.id.gif06);
        try { gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif06.startAnimation(); } catch (IOException e) {}
        GifImageView gif07 = (GifImageView)findViewById(R.id.gif07);
        try { gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif07.startAnimation(); } catch (IOException e) {}
        GifImageView gif08 = (GifImageView)findViewById(R.id.gif08);
        try { gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif"))); gif08.startAnimation(); } catch (IOException e) {}

        TextView secs01 = (TextView)findViewById(R.id.secs01);
        // Plain text labels. No timer in this class reads or updates them.
        secs01.setText("20");
        TextView secs02 = (TextView)findViewById(R.id.secs02);
        secs02.setText("20");
        TextView secs03 = (TextView)findViewById(R.id.secs03);
        secs03.setText("20");
        TextView secs04 = (TextView)findViewById(R.id.secs04);
        secs04.setText("20");
        TextView secs05 = (TextView)findViewById(R.id.secs05);
        secs05.setText("20");
        TextView secs06 = (TextView)findViewById(R.id.secs06);
        secs06.setText("20");
        TextView secs07 = (TextView)findViewById(R.id.secs07);
        secs07.setText("20");
        TextView secs08 = (TextView)findViewById(R.id.secs08);
        secs08.setText("20");

        final LinearLayout layoutEjer01 = (LinearLayout)findViewById(R.id.layoutEjer01);
        final LinearLayout layoutEjer02 = (LinearLayout)findViewById(R.id.layoutEjer02);
        final LinearLayout layoutEjer03 = (LinearLayout)findViewById(R.id.layoutEjer03);
        final LinearLayout layoutEjer04 = (LinearLayout)findViewById(R.id.layoutEjer04);
        final LinearLayout layoutEjer05 = (LinearLayout)findViewById(R.id.layoutEjer05);
        final LinearLayout layoutEjer06 = (LinearLayout)findViewById(R.id.layoutEjer06);
        final LinearLayout layoutEjer07 = (LinearLayout)findViewById(R.id.layoutEjer07);
        final LinearLayout layoutEjer08 = (LinearLayout)findViewById(R.id.layoutEjer08);

        // Final locals are needed because the row listeners below capture them.
        final String titu01 = getString(R.string.trx_01);
        final String des01 = getString(R.string.trx_01);
        final String titu02 = getString(R.string.trx_01);
        final String des02 = getString(R.string.trx_01);
        final String titu03 = getString(R.string.trx_01);
        final String des03 = getString(R.string.trx_01);
        final String titu04 = getString(R.string.trx_01);
        final String des04 = getString(R.string.trx_01);
        final String titu05 = getString(R.string.trx_01);
        final String des05 = getString(R.string.trx_01);
        final String titu06 = getString(R.string.trx_01);
        final String des06 = getString(R.string.trx_01);
        final String titu07 = getString(R.string.trx_01);
        final String des07 = getString(R.string.trx_01);
        final String titu08 = getString(R.string.trx_01);
        final String des08 = getString(R.string.trx_01);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags are set, so a running countdown stops on its next tick and onPause
                // does not set resumeOnReturn. After returning, the user must tap continue to go
                // on.
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        // Rows 02 to 08 repeat row 01, each with its own captured title and description.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase25Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });

        // INICIALIZAR ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is assigned before setUpBottomBanner, which loads the ad into it.
        setUpBottomBanner();

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains toward the opposite end as start() lowers
        // progress.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        // The second label shows the start text until the first running tick clears it.
        textView2 = (TextView)findViewById(R.id.timer2); textView2.setText(R.string.start);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops any running countdown and blocks onFinish, so MainActivity1
                // cannot open after ClaseTabataActivity is shown.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseTabataActivity.class));
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set. The timer stops on its next tick, and because a flag is
                // set, onPause does not arm an automatic restart.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        ImageView buttonMenu = (ImageView)findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the menu dialog and leaves the countdown flags unchanged.
                new Clase25Activity.DialogMenu(Clase25Activity.this);
            }
        });
        ImageView buttonEditar = (ImageView)findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are left as they are, so a running countdown is stopped by onPause and
                // started again by onResume when the user returns from settings.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned in onCreate before any listener, start() or onPause can read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start() cancels any existing timer first, so tapping while the countdown runs
                // restarts it from the latest timeRemaining instead of adding a second timer.
                start();
            }
        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause); }
                // Only raises the flag. The running timer cancels itself on its next tick, and
                // timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        Intent intent = getIntent();
        onNewIntent(intent);
    }

    /**
     * Only one instance should tick at a time: start() cancels the previous one before replacing
     * it, and onPause and onDestroy cancel it as well.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and builds a new 100 ms timer from timeRemaining. On the first call that
     * is 10000 ms; after a pause it is the time left at the last running tick.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            // 100 means, onTick function will be called at every 100
            // milliseconds

            @Override
            public void onTick(long l) {
                // Pause and cancel flags are both handled here by stopping this timer instance.
                // timeRemaining is not updated on this tick, so it keeps the value from the
                // previous tick.
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(l / 1000));
                    textView2.setText("");
                    // Progress is ms / 100, so 10000 ms maps to 100 and 4500 ms maps to 45. The
                    // bar's scale must stay in step with the 10000 ms start value.
                    progressBar.setProgress((int)(l / 100));
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                // A timer that was stopped by a flag must not move on to the workout.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the first exercise's name before the next screen opens.
                    String name = getResources().getString(R.string.trx_01);
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent intent1 = new Intent(Clase25Activity.this, MainActivity1.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from MainActivity1 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();
        // The start cue is spoken on every call, including the automatic restart from onResume.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: it cancels the countdown, leaves and opens
        // ClaseTabataActivity.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, ClaseTabataActivity.class));
    }

    private void setUpBottomBanner() {
        // REQUEST ADS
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
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() runs, so each onPause that stopped the timer causes
        // exactly one restart.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped and marked for restart; if a flag
        // is already set, the user stopped it and it stays stopped. For example, leaving with 6300
        // ms left cancels the timer, and onResume then builds a new 6300 ms timer.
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
        // Cancels the timer so that no tick or onFinish reaches the views or starts MainActivity1
        // after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Constructing an instance shows the menu immediately. The close icon dismisses it, and the
     * two buttons each start a view intent for a web address while the dialog stays open.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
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
                    // This opens an external viewer with the ACTION_VIEW intent. The countdown
                    // flags are left unchanged here, but onPause stops a running timer.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));
                    startActivity(viewIntent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the pro button, with a different address.
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(viewIntent);
                }
            });
            dialog.show();
        }
    }
}
