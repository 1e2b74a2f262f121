/*
 * Shows one workout session screen with eight exercise rows (name, looping gif, fixed duration
 * label) and a countdown that leads into MainActivity1. Tapping a row opens DetailActivityClases
 * with that exercise's title, description, gif asset name and video id, and stops the countdown.
 * The countdown state lives in isPaused, isCanceled and timeRemaining, which the buttons, the
 * timer callbacks and the lifecycle methods share. Buttons set the flags and the timer reads them
 * on its next tick, while timeRemaining records progress so that start() can continue from where
 * it stopped. A banner ad, a share button, a settings button and a small menu dialog sit alongside
 * the countdown.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4;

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
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_4.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity for this session screen. The views, listeners, ad banner and text-to-speech helper are
 * all set up in onCreate, so every field below except the timer is ready before any click can
 * reach start().
 */
public class Clase5Nivel2Entreno4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Counts down with the timer: its progress is the remaining milliseconds divided by 100.
     */
    private ProgressBar progressBar;
    /**
     * Shows the remaining whole seconds. textView2 holds the start label until the first running
     * tick clears it.
     */
    private TextView textView;
    private TextView textView2;
    /**
     * Read for the "voz" (speech) and "pito" (whistle) switches, both treated as on when the key
     * is absent.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Created and initialised in onCreate before any listener that queues speech can fire.
     */
    private TTSManager ttsManager = null;


    /**
     * Both flags are cleared only by start(). Setting either one makes the next tick cancel the
     * timer and makes onFinish do nothing.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * Countdown length in milliseconds, overwritten on every running tick. A later start()
     * continues from the last recorded value instead of from 10000, and nothing in this class
     * resets it back.
     */
    private long timeRemaining = 10000;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity and restart the
        // countdown state.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        // The header image, title and description are fixed resources for this session.
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia5);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_planes_22);

        // The row titles are in the same order as the gif assets and detail extras below. For
        // example, row 1 uses z63 for its title, its gif and its detail screen.
        TextView text01 = findViewById(R.id.text01);
        text01.setText((R.string.z63));
        TextView text02 = findViewById(R.id.text02);
        text02.setText((R.string.z33));
        TextView text03 = findViewById(R.id.text03);
        text03.setText((R.string.z38));
        TextView text04 = findViewById(R.id.text04);
        text04.setText((R.string.z39));
        TextView text05 = findViewById(R.id.text05);
        text05.setText((R.string.z43));
        TextView text06 = findViewById(R.id.text06);
        text06.setText((R.string.z49));
        TextView text07 = findViewById(R.id.text07);
        text07.setText((R.string.z52));
        TextView text08 = findViewById(R.id.text08);
        text08.setText((R.string.z55));

        // Each gif asset is read fully into a byte array and handed to the view, which then starts
        // animating. If an asset cannot be opened, the IOException is swallowed: that row's gif
        // stays blank and setup carries on to the next row.
        GifImageView	gif01	= findViewById(R.id.gif01);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z63.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();

        }	catch	(IOException ex)	{}

        GifImageView	gif02	= findViewById(R.id.gif02);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z33.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();

        }	catch	(IOException ex)	{}

        GifImageView	gif03	= findViewById(R.id.gif03);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z38.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();

        }	catch	(IOException ex)	{}

        GifImageView	gif04	= findViewById(R.id.gif04);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z39.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();


        }	catch	(IOException ex)	{}

        GifImageView	gif05	= findViewById(R.id.gif05);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z43.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();


        }	catch	(IOException ex)	{}

        GifImageView	gif06	= findViewById(R.id.gif06);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z49.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();


        }	catch	(IOException ex)	{}

        GifImageView	gif07	= findViewById(R.id.gif07);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z52.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();



        }	catch	(IOException ex)	{}

        GifImageView	gif08	= findViewById(R.id.gif08);
        try	{

            byte[]	bytes	=	IOUtils.toByteArray(getAssets().open("z55.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();

        }	catch	(IOException ex)	{}


        // These labels are fixed text. Nothing else in this class reads or updates them.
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

        // The strings are final so the anonymous click listeners below can capture them.
        final String titu01 = getString(R.string.z63);
        final String des01 = getString(R.string.Desc_z63);
        final String titu02 = getString(R.string.z33);
        final String des02 = getString(R.string.Desc_z33);
        final String titu03 = getString(R.string.z38);
        final String des03 = getString(R.string.Desc_z38);
        final String titu04 = getString(R.string.z39);
        final String des04 = getString(R.string.Desc_z39);
        final String titu05 = getString(R.string.z43);
        final String des05 = getString(R.string.Desc_z43);
        final String titu06 = getString(R.string.z49);
        final String des06 = getString(R.string.Desc_z49);
        final String titu07 = getString(R.string.z52);
        final String des07 = getString(R.string.Desc_z52);
        final String titu08 = getString(R.string.z55);
        final String des08 = getString(R.string.Desc_z55);


        // The eight row listeners differ only in their extras.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown on its next tick. Because the flags are
                // already set when onPause runs, resumeOnReturn is not set, so the user must tap
                // continuar again after coming back.
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z63.gif");
                // The "video" extra is an identifier passed as-is to the detail screen. This class
                // does not use it in any other way.
                intent.putExtra("video", "W-whbDygCLM");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z33.gif");
                intent.putExtra("video", "R4repvKqAmw");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z39.gif");
                intent.putExtra("video", "GzjEFH4ioqY");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z43.gif");
                intent.putExtra("video", "4h8Kr1iYGqs");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z49.gif");
                intent.putExtra("video", "P7nsub4t6AE");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z52.gif");
                intent.putExtra("video", "E0H8ps7zvb8");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase5Nivel2Entreno4.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z55.gif");
                intent.putExtra("video", "yadSyxuu0DA");
                startActivity(intent);
            }
        });



        // The field is assigned before setUpBottomBanner because that method loads the ad into it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        // This stays visible until the first running tick replaces it with an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled is set so a running timer stops on its next tick instead of
                // navigating to MainActivity1 from a finished activity. The level screen is then
                // opened in place of this one.
                isCanceled=true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_2.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, so onPause sees the timer as already paused and does not
                // arrange an automatic restart on return.
                isPaused=true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing DialogMenu builds and shows the dialog at once. The instance itself
                // is not kept.
                new DialogMenu(Clase5Nivel2Entreno4.this);
            }
        });

        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sets no flag. Leaving for settings therefore goes through onPause, which
                // stops a running timer and marks it to restart in onResume.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Assigned before the continuar and pausa listeners are registered, and start() and those
        // listeners are the only places that read it.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Clase5Nivel2Entreno4.this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing it again while the timer is running restarts the countdown from the
                // last recorded timeRemaining.
                start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken pause notice is queued even when no countdown is running.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

                // The timer itself keeps running until its next tick sees this flag.
                isPaused = true;
            }
        });

        // onNewIntent is not overridden in this class, so this passes the launching intent to the
        // inherited handler.
        onNewIntent(getIntent());


    }

    /**
     * At most one timer is live: start() cancels the previous one before replacing it, and onPause
     * and onDestroy cancel it directly.
     */
    private CountDownTimer countDownTimer2;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags, then replaces any existing timer with a new one that runs for
     * timeRemaining, and queues the start2 phrase if speech is enabled. For example, after a pause
     * at 6420 ms, a call creates a 6420 ms countdown.
     */
    private void start() {

        // The flags must be cleared before the new timer starts, or its first tick would cancel it
        // at once.
        isPaused=false;
        isCanceled=false;


                long timeLeft = timeRemaining;
                // Ticks every 100 ms. A new timer is created on every start(); any old one still
                // running is cancelled first.
                if (countDownTimer2 != null) countDownTimer2.cancel();
                countDownTimer2 = new CountDownTimer(timeLeft, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Apart from onPause, pausing works only by setting a flag that the next
                        // tick reads, so the timer stops up to 100 ms after the flag is set.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates the time. For example, 7350 ms left shows
                            // "7", and anything under 1000 ms shows "0".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            textView2.setText("");
                            // With the default 10000 ms start, progress runs from 100 down towards
                            // 0. For example, 7350 ms gives 73.
                            int progress = (int) (millisUntilFinished /100);
                            progressBar.setProgress(progress);

                            // Saved only on running ticks, so after a pause the value is at most
                            // one tick interval behind the moment the flag was set.
                            timeRemaining=millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The flags are checked again so that a countdown paused or cancelled
                        // after its last tick does not play sounds or navigate.
                        if (isPaused || isCanceled) return;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // The spoken name is the z63 string, the same title shown on the first
                            // exercise row.
                            String text = getResources().getString(R.string.z63);
                            ttsManager.initQueue(text);
                        }

                        // The bar is reset by hand because the last tick may have left it above
                        // zero.
                        progressBar.setProgress(0);

                        // Opens the workout with no transition animation. finishAffinity then
                        // finishes this activity and the ones below it with the same affinity, so
                        // back does not return here.
                        Intent intent = new Intent(Clase5Nivel2Entreno4.this, MainActivity1.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Does the same as buttonClose: it cancels the countdown, finishes this screen and opens the
     * level screen.
     */
    @Override
    public void onBackPressed() {

        isCanceled=true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_2.class));
    }


    /**
     * Loads the bottom banner and attaches a listener whose loaded and closed callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device for this request.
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
     * The banner is resumed first. The countdown restarts only if onPause stopped a running timer;
     * a pause made by a button or a row tap is left as it is.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }

        if (resumeOnReturn) {
            // The flag is cleared before start() so that a later resume does not restart the timer
            // a second time.
            resumeOnReturn = false;
            start();
        }
    }
    /**
     * Pauses the banner and stops a running countdown at once, without waiting for a tick.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The condition means the timer was running. If either flag is already set, the stop was
        // made deliberately and must not be undone automatically in onResume.
        if (countDownTimer2 != null && !isPaused && !isCanceled) {
            countDownTimer2.cancel();
            // isPaused is set as well as cancelling the timer, so any callback still queued from
            // that timer returns without acting.
            isPaused = true;
            resumeOnReturn = true;
        }
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    /**
     * Cancelling the timer here keeps its callbacks from touching views or starting activities
     * after the activity is gone. The banner is then destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Inner (non-static) class, so its click handlers can call the activity's startActivity.
     */
    public class DialogMenu {

        DialogMenu(Context context) {
            // The dialog has no title bar and can be dismissed with back or an outside tap. Its
            // window background is transparent, so only the layout's own background shows.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // getWindow() is called before the dialog is shown and is used directly, without a
            // null check.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Both store buttons open a Play Store page with ACTION_VIEW. The dialog is left open
            // while the target activity starts.
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });

            // Shown last, after every listener is attached, so no button is ever visible without
            // its handler.
            dialog.show();
        }
    }

}
