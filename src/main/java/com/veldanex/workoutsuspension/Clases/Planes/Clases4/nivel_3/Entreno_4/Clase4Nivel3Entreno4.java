/*
 * Shows one training day of eight exercises, each with a name, a looping GIF and a duration label
 * of 20, and runs a 10-second lead-in countdown before the workout. Tapping an exercise row stops
 * the countdown and opens a detail screen with that exercise's title, description, GIF asset name
 * and video id. The countdown is driven by start(), which rebuilds the timer from timeRemaining.
 * The shared flags isPaused and isCanceled stop the timer at its next tick, and onPause and
 * onResume use resumeOnReturn to stop and restart it around interruptions. When the countdown
 * ends, optional whistle and speech cues play, and the first workout screen replaces this one and
 * the activities of its affinity below it.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Clase4ActivityNivel_3;
import com.veldanex.workoutsuspension.Clases.Planes.Clases4.nivel_3.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase4Nivel3Entreno4 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Shows the whole seconds left in the countdown and is rewritten on every running tick.
     */
    private TextView textView;

    /**
     * Shows the start prompt until the first running tick clears it.
     */
    private TextView textView2;
    /**
     * Created and initialised in onCreate. Every spoken cue on this screen goes through it, and
     * only when the "voz" preference is on, which defaults to true.
     */
    private TTSManager ttsManager = null;

    /**
     * =  A BOTTOM BANNER AD  ==============================================
     */
    private AdView mBottomBanner;

    /**
     * Passed to the banner's ad request as a test device identifier, so that device is served test
     * ads.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Stops the countdown without leaving the screen. The pause button, the share button, onPause
     * and the exercise rows set it, and start() clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through close, back or an exercise row. Like isPaused, it makes the
     * next tick cancel the timer and makes onFinish do nothing, and start() clears it.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds still to count, starting at 10000 (ten seconds). Each running tick stores the
     * latest value, so a later start() resumes where a pause left off instead of going back to ten
     * seconds.
     */
    private long timeRemaining = 10000;

    /**
     * Default shared preferences, read for the "voz" switch that gates speech and the "pito"
     * switch that gates the whistle. It is assigned in onCreate before any button that reads it
     * can be pressed.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia5);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_22);

        // The eight name rows follow the same order as the GIFs, duration labels and click
        // handlers below. Keep all four lists aligned when changing an exercise.
        TextView textview01 = findViewById(R.id.text01);
        textview01.setText(R.string.z63);
        TextView textview02 = findViewById(R.id.text02);
        textview02.setText(R.string.z33);
        TextView textview03 = findViewById(R.id.text03);
        textview03.setText(R.string.z38);
        TextView textview04 = findViewById(R.id.text04);
        textview04.setText(R.string.z39);
        TextView textview05 = findViewById(R.id.text05);
        textview05.setText(R.string.z43);
        TextView textview06 = findViewById(R.id.text06);
        textview06.setText(R.string.z49);
        TextView textview07 = findViewById(R.id.text07);
        textview07.setText(R.string.z52);
        TextView textview08 = findViewById(R.id.text08);
        textview08.setText(R.string.z55);

        GifImageView gifFromAssets = findViewById(R.id.gif01);
        try {
            // Each GIF is read whole from assets into memory. If an asset is missing or
            // unreadable, the IOException is swallowed, that view stays blank, and the other GIFs
            // still load.
            byte[] bytes = IOUtils.toByteArray(getAssets().open("z63.gif"));
            gifFromAssets.setBytes(bytes);
            gifFromAssets.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets2 = findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open("z33.gif"));
            gifFromAssets2.setBytes(bytes2);
            gifFromAssets2.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets3 = findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(getAssets().open("z38.gif"));
            gifFromAssets3.setBytes(bytes3);
            gifFromAssets3.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets4 = findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(getAssets().open("z39.gif"));
            gifFromAssets4.setBytes(bytes4);
            gifFromAssets4.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets5 = findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(getAssets().open("z43.gif"));
            gifFromAssets5.setBytes(bytes5);
            gifFromAssets5.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets6 = findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(getAssets().open("z49.gif"));
            gifFromAssets6.setBytes(bytes6);
            gifFromAssets6.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets7 = findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(getAssets().open("z52.gif"));
            gifFromAssets7.setBytes(bytes7);
            gifFromAssets7.startAnimation();
        } catch (IOException ignored) {}

        GifImageView gifFromAssets8 = findViewById(R.id.gif08);
        try {
            byte[] bytes8 = IOUtils.toByteArray(getAssets().open("z55.gif"));
            gifFromAssets8.setBytes(bytes8);
            gifFromAssets8.startAnimation();
        } catch (IOException ignored) {}

        // All eight exercises are labelled 20. These labels are for display only and do not feed
        // the countdown, which runs from timeRemaining.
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

        LinearLayout layoutEjer01 = findViewById(R.id.layoutEjer01);
        LinearLayout layoutEjer02 = findViewById(R.id.layoutEjer02);
        LinearLayout layoutEjer03 = findViewById(R.id.layoutEjer03);
        LinearLayout layoutEjer04 = findViewById(R.id.layoutEjer04);
        LinearLayout layoutEjer05 = findViewById(R.id.layoutEjer05);
        LinearLayout layoutEjer06 = findViewById(R.id.layoutEjer06);
        LinearLayout layoutEjer07 = findViewById(R.id.layoutEjer07);
        LinearLayout layoutEjer08 = findViewById(R.id.layoutEjer08);

        // Names and descriptions are resolved once here and captured by the click listeners below.
        final String titu01 = getString(R.string.z63);
        final String desc01 = getString(R.string.Desc_z63);

        final String titu02 = getString(R.string.z33);
        final String desc02 = getString(R.string.Desc_z33);

        final String titu03 = getString(R.string.z38);
        final String desc03 = getString(R.string.Desc_z38);

        final String titu04 = getString(R.string.z39);
        final String desc04 = getString(R.string.Desc_z39);

        final String titu05 = getString(R.string.z43);
        final String desc05 = getString(R.string.Desc_z43);

        final String titu06 = getString(R.string.z49);
        final String desc06 = getString(R.string.Desc_z49);

        final String titu07 = getString(R.string.z52);
        final String desc07 = getString(R.string.Desc_z52);

        final String titu08 = getString(R.string.z55);
        final String desc08 = getString(R.string.Desc_z55);

        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the countdown cancel itself at its next tick. They are
                // set before the new screen pauses this one, so onPause does not set
                // resumeOnReturn, and on return the countdown stays stopped until continue is
                // pressed.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu01);
                intent.putExtra("desc", desc01);
                // The GIF asset name and video id passed here must match this row's exercise; each
                // row repeats the same pattern with its own values.
                intent.putExtra("gif", "z63.gif");
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);

            }
        });

        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu02);
                intent.putExtra("desc", desc02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });

        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu03);
                intent.putExtra("desc", desc03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });

        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu04);
                intent.putExtra("desc", desc04);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });

        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu05);
                intent.putExtra("desc", desc05);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });

        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu06);
                intent.putExtra("desc", desc06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });

        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu07);
                intent.putExtra("desc", desc07);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });

        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent (Clase4Nivel3Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo",titu08);
                intent.putExtra("desc", desc08);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees reverses its fill direction. Progress tracks the time left,
        // so the bar empties in that reversed direction as the countdown runs.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Marking the screen cancelled first stops any running timer at its next tick and
                // keeps onPause from arranging a restart. The activity then finishes and the level
                // screen opens.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_3.class));
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only isPaused is set, so the countdown stops and onPause skips its restart.
                // After sharing, the user resumes with continue, from the saved timeRemaining.
                isPaused = true;
                Intent share = null;
                String uri = "https://play.google.com/store/apps/details?id=com.example.suspensionapp";
                share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, uri);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The DialogMenu constructor builds and shows the dialog itself, so creating it is
                // all this needs.
                DialogMenu alert = new DialogMenu(Clase4Nivel3Entreno4.this );
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This handler does not set isPaused. A running countdown is therefore stopped by
                // onPause and restarted by onResume when the settings screen closes, and the start
                // announcement is spoken again.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById (R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the countdown, or resumes it from timeRemaining. Pressing continue while
                // the countdown runs replaces the current timer with a new one from the latest
                // saved value.
                start();
            }
        });
        ImageView pausa = findViewById (R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // voz
                if(sharedPref.getBoolean("voz",true)) {
                    // The pause cue is spoken whenever the button is pressed, even if no countdown
                    // is running.
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                // The timer is not cancelled here. Its next tick sees the flag and cancels it, so
                // timeRemaining keeps the value from the last running tick.
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * start
     */
    private void start() {
        // Both flags are cleared first; otherwise the new timer would cancel itself on its first
        // tick.
        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) countDownTimer.cancel();
        // Counts down from the saved timeRemaining. For example, after a pause at 6400 ms a new
        // start() counts from 6400 instead of 10000.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds; for example, 9850 ms displays "9".
                    textView.setText("" + millisUntilFinished / 1000);
                    textView2.setText("");
                    // Progress is the time left in tenths of a second: 10000 ms gives 100 and 6400
                    // ms gives 64.
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    // Saved on each running tick so that pause and resume continue from this
                    // point.
                    timeRemaining = millisUntilFinished;
                } else {
                    // When paused or cancelled, the timer stops itself, and timeRemaining keeps
                    // the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // A paused or cancelled countdown must not move on to the workout.
                if (isPaused || isCanceled) return;
                // Sonido
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // voz
                if(sharedPref.getBoolean("voz",true)) {
                    // The first exercise's name, the same string as row one, is announced as the
                    // workout begins.
                    String toSpeak = getResources().getString(R.string.z63);
                    ttsManager.initQueue(toSpeak);
                }

                progressBar.setProgress(0);

                // The workout screen opens without a transition. finishAffinity then closes this
                // activity and those below it with the same affinity, so back does not return to
                // this countdown.
                final Intent intent = new Intent(Clase4Nivel3Entreno4.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // A timer still running is cancelled first, so only one counts down.
        if(sharedPref.getBoolean("voz",true)) {
            // This announcement is queued on every start(), including restarts from onResume.
            String toSpeak = getResources().getString(R.string.start2);
            ttsManager.initQueue(toSpeak);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Follows the same exit path as the close button: cancel, finish, then open the level
        // screen.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase4ActivityNivel_3.class));
    }

    /**
     * Método para el DIALOG MENU
     *
     */
    public class DialogMenu
    {
        /**
         * The constructor builds and shows the dialog at once and keeps no reference to it. The
         * dialog stays until its close button or a cancel gesture dismisses it.
         */
        DialogMenu(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens this package's store listing through a VIEW intent. The dialog is not
                    // dismissed, so it is still open on return.
                    final String appPackageName = "com.example.suspensionapppro";
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(intent);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the developer's store page the same way, leaving the dialog open.
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                    startActivity(intent);
                }
            });


            dialog.show();
        }
    }

    /**
     * =  A BOTTOM BANNER AD  ==============================================
     */
    private void setUpBottomBanner() {
        // Called once from onCreate. onResume, onPause and onDestroy below resume, pause and
        // destroy this same banner view.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // Only a countdown that onPause interrupted is restarted; one stopped by the pause button,
        // share or an exercise row stays stopped. The flag is cleared before start() so that a
        // later resume cannot restart it a second time.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a running countdown is stopped here. For example, leaving at about 6400 ms cancels
        // the timer, keeps timeRemaining at that value and sets resumeOnReturn, so onResume
        // restarts from 6400. isPaused is set as well, so the state matches a stopped timer until
        // then.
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
        // A final cancel here means no countdown callback outlives the activity, including one
        // started after the last onPause.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
