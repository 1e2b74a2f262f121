/*
 * Runs one stretching class screen: it lists seven exercises, each with a name, a looping GIF from
 * assets and a fixed "25" label, and it runs a 10-second countdown before the class starts.
 * Tapping an exercise opens a detail screen. The continue button starts the countdown; when it
 * finishes it whistles, speaks, opens the workout activity and finishes this activity along with
 * those below it that share its affinity. The click handlers, the timer and the lifecycle methods
 * share isPaused, isCanceled and timeRemaining: handlers only set the flags, ticks read them and
 * cancel, and onPause and onResume stop and restart the countdown. Voice and whistle follow the
 * "voz" and "pito" preferences.
 */
package com.veldanex.workoutsuspension.Est.Clases.Clases3;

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
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Est.Clases.Clases3.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Est.RutinasEstiramientos;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase3Activity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every initQueue call in this class relies on that init
     * having run.
     */
    private TTSManager ttsManager = null;
    /**
     * Stops the countdown at its next tick while keeping timeRemaining, so start() can resume from
     * it; start() clears it again.
     */
    private boolean isPaused = false;
    /**
     * Blocks both ticks and onFinish; it is set when leaving the screen so the countdown cannot
     * launch the workout from the background.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    /**
     * Countdown length in milliseconds, updated on each accepted tick. The first start() counts
     * down 10 seconds, and later calls to start() continue from the last value written.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation never recreates the activity and never
        // restarts the countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.est_clases_03);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.est_clases_03);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_est_clases_03);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.est_02);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.est_14);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.est_26);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.est_27);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.est_47);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.est_58);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.est_63);

        // Each GIF block reads the whole asset into memory before animating it. An IOException
        // leaves that view empty, and the rest of onCreate still runs.
        GifImageView gif01 = (GifImageView) findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(this.getAssets().open("est_02.gif")));
            gif01.startAnimation();
        } catch (IOException e) {}

        GifImageView gif02 = (GifImageView) findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(this.getAssets().open("est_14.gif")));
            gif02.startAnimation();
        } catch (IOException e) {}

        GifImageView gif03 = (GifImageView) findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(this.getAssets().open("est_26.gif")));
            gif03.startAnimation();
        } catch (IOException e) {}

        GifImageView gif04 = (GifImageView) findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(this.getAssets().open("est_27.gif")));
            gif04.startAnimation();
        } catch (IOException e) {}

        GifImageView gif05 = (GifImageView) findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(this.getAssets().open("est_47.gif")));
            gif05.startAnimation();
        } catch (IOException e) {}

        GifImageView gif06 = (GifImageView) findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(this.getAssets().open("est_58.gif")));
            gif06.startAnimation();
        } catch (IOException e) {}

        GifImageView gif07 = (GifImageView) findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(this.getAssets().open("est_63.gif")));
            gif07.startAnimation();
        } catch (IOException e) {}

        // These labels are display text only; no timing in this class reads them.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("25");
        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("25");
        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("25");
        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("25");
        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("25");
        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("25");
        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("25");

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

        // The strings are resolved once here and captured as finals by the click listeners below.
        final String titu01 = getString(R.string.est_02);
        final String des01 = getString(R.string.Desc_est_02);
        final String titu02 = getString(R.string.est_14);
        final String des02 = getString(R.string.Desc_est_14);
        final String titu03 = getString(R.string.est_26);
        final String des03 = getString(R.string.Desc_est_26);
        final String titu04 = getString(R.string.est_27);
        final String des04 = getString(R.string.Desc_est_27);
        final String titu05 = getString(R.string.est_47);
        final String des05 = getString(R.string.Desc_est_47);
        final String titu06 = getString(R.string.est_58);
        final String des06 = getString(R.string.Desc_est_58);
        final String titu07 = getString(R.string.est_63);
        final String des07 = getString(R.string.Desc_est_63);

        // Every exercise row sets both flags before opening the detail screen, so a running
        // countdown cancels on its next tick. Because the flags are already set, onPause does not
        // set resumeOnReturn, and coming back leaves the countdown stopped until continue is
        // tapped. The extras carry the title, the description, the GIF asset name and a video id.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "est_02.gif");
                intent.putExtra("video", "zKWQrkvFf54");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "est_14.gif");
                intent.putExtra("video", "xW8eKwn_tbY");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "est_26.gif");
                intent.putExtra("video", "imkco9_ui6o");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "est_27.gif");
                intent.putExtra("video", "Qb6Ysp9v7Wg");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "est_47.gif");
                intent.putExtra("video", "6yqLkZbxQzc");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "est_58.gif");
                intent.putExtra("video", "5zN8G0CuqrY");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase3Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "est_63.gif");
                intent.putExtra("video", "J4bK1WX5Sn8");
                startActivity(intent);
            }
        });

        // The layout provides fifteen exercise rows and this class uses only the first seven, so
        // the rest are hidden.
        layoutEjer08.setVisibility(View.GONE);
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking progress value drains from
        // the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // The seconds view stays empty until the first tick, and this label is cleared by that
        // tick.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(Clase3Activity.this);

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set before leaving so that neither a pending tick nor onFinish
                // acts after the screen is gone.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasEstiramientos.class));
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only isPaused is set, so the countdown stops at its next tick. Since the flag is
                // already set, onPause will not schedule a restart, and the user must tap continue
                // after sharing.
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing else needs the object: the DialogMenu constructor builds and shows the
                // dialog.
                Clase3Activity.DialogMenu dialog = new Clase3Activity.DialogMenu(Clase3Activity.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening settings does not touch the flags, so onPause stops a running countdown
                // and onResume restarts it. Preferences are read at each use, so changed voice or
                // whistle settings apply from then on.
                startActivity(new Intent(getApplication(),UserSettingsActivity.class));
            }
        });
        // Assigned before any click can fire, which matters because start() and the pause handler
        // read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase3Activity.this);

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same call serves first start and resume after a pause, since start() always
                // uses the current timeRemaining.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pause announcement is spoken when "voz" is on, defaulting to true; the
                // countdown itself stops only at the next tick, when it sees the flag.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;

            }
        });

        // The launch intent is passed to onNewIntent, which this class does not override, so only
        // the inherited handling runs.
        onNewIntent(getIntent());

    }

    /**
     * At most one timer is live at a time: start() cancels the previous one before replacing this
     * field.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then builds a new timer from timeRemaining with 100 ms ticks. For
     * example, if the last tick before a pause saw 6430 ms, the new countdown runs from 6430 ms,
     * so a pause and resume cost no time.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        // Without this cancel, a second tap on continue would leave two timers ticking, both
        // writing timeRemaining and both able to run onFinish.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Apart from onPause, pause and cancel only set flags, and the next tick, at most
                // 100 ms later, sees them and cancels itself. Because timeRemaining is only updated
                // here, it keeps the value from the last tick that ran.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows "9" and the last 999 ms show
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");

                    // The progress is the remaining time in tenths of a second: 10000 ms gives 100
                    // and 2500 ms gives 25.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else
                    cancel();
            }

            public void onFinish() {
                // Checked again here because a flag set after the last tick would otherwise still
                // launch the workout.
                if (isPaused || isCanceled) return;
                // The "pito" and "voz" preferences default to true, so a fresh install gets both
                // the whistle and speech.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    // The phrase spoken is the same string used as the first exercise title.
                    String toSpeak = getResources().getString(R.string.est_02);
                    ttsManager.initQueue(toSpeak);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Clase3Activity.this, MainActivity1.class);
                Clase3Activity.this.startActivity(intent);
                // Passing 0, 0 removes the transition animation into the workout screen.
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it with the same affinity,
                // so back from the workout does not return here.
                finishAffinity();
            }
        }.start();
        // The start phrase is queued right after the timer begins, so the first tick and the
        // speech run together.
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak);
        }

    }

    @Override
    public void onBackPressed() {
        // The same exit as the close button: the flag keeps the countdown from finishing in the
        // background, then the routine list is opened.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase3Activity.this, RutinasEstiramientos.class));
    }

    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //TO TEST
                .build();
        // Loading starts before the listener is attached; both callbacks are empty, so load and
        // close events have no effect here.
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
     * An inner, non-static class, so the startActivity calls in its listeners go through the
     * enclosing activity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it as the close icon does.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView bcerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button bpro =(Button)dialog.findViewById(R.id.buttonPro);
            Button bapps =(Button)dialog.findViewById(R.id.buttonOtherApps);
            bcerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bpro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });
            bapps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(i);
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

        // The flag is cleared before start() so a later onResume without a new onPause does not
        // restart the countdown twice.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // This acts only on a countdown that is actually running; one already paused or cancelled
        // by a handler stays stopped. Cancelling right away, rather than waiting for a tick, means
        // no tick or onFinish runs while the activity is in the background.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            countDownTimer.cancel();
            // isPaused is set so that any tick already queued cancels too, and timeRemaining keeps
            // the last tick's value for the restart.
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
        // Cancelling here stops any later tick or onFinish from touching views or starting
        // activities after destruction.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
