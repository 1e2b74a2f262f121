/*
 * Runs a timed exercise screen: it lists eight exercise rows, each opening a detail screen, and
 * counts down a 10-second lead-in before handing off to the workout screen. The resume button
 * calls start(), which builds a fresh countdown from timeRemaining. The pause button, the row
 * clicks and the close actions only set the isPaused or isCanceled flags, and the next tick
 * cancels the timer. onPause and onResume share resumeOnReturn, so a countdown that was
 * interrupted by the system restarts where it left off. When the countdown ends, it plays a
 * whistle and speaks the exercise name if those preferences allow, then opens the next activity
 * and closes this task's stack.
 */
package com.veldanex.workoutsuspension.Clases.Clases14;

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
import com.veldanex.workoutsuspension.Clases.Clases14.workouts.MainActivity1;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Datos.UserSettingsActivity;
import com.veldanex.workoutsuspension.Clases.RutinasSinEquipActivity;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Clase14Activity extends AppCompatActivity {

    /**
     * Passed to addTestDevice in setUpBottomBanner so the ad request marks that device as a test
     * device.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    //Temporizador Circular
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read by each timer tick. isPaused means stopped but resumable, isCanceled
     * means the screen is being left, and start() clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left on the countdown, starting at 10000 (10 s). Each running tick overwrites
     * it, so the next start() continues from the last tick that ran rather than from 10 s.
     */
    private long timeRemaining = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation never recreates the activity while the
        // countdown runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_14);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.clases14);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases14);

        // All eight rows show the same title string resource.
        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.z78);
        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.z78);
        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.z78);
        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.z78);
        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.z78);
        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.z78);
        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.z78);
        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.z78);

        // Each GIF block reads the whole asset into memory and hands the bytes to its view. If an
        // IOException occurs, that one view is left without an animation and the screen still
        // opens.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            InputStream is = getAssets().open("z78.gif");
            byte[] bytes = IOUtils.toByteArray(is);
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // The "20" under each row is fixed text and is not linked to timeRemaining or the
        // countdown length.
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

        LinearLayout layout01 = findViewById(R.id.layoutEjer01);
        LinearLayout layout02 = findViewById(R.id.layoutEjer02);
        LinearLayout layout03 = findViewById(R.id.layoutEjer03);
        LinearLayout layout04 = findViewById(R.id.layoutEjer04);
        LinearLayout layout05 = findViewById(R.id.layoutEjer05);
        LinearLayout layout06 = findViewById(R.id.layoutEjer06);
        LinearLayout layout07 = findViewById(R.id.layoutEjer07);
        LinearLayout layout08 = findViewById(R.id.layoutEjer08);
        LinearLayout layout09 = findViewById(R.id.layoutEjer09);
        LinearLayout layout10 = findViewById(R.id.layoutEjer10);
        LinearLayout layout11 = findViewById(R.id.layoutEjer11);
        LinearLayout layout12 = findViewById(R.id.layoutEjer12);
        LinearLayout layout13 = findViewById(R.id.layoutEjer13);
        LinearLayout layout14 = findViewById(R.id.layoutEjer14);
        LinearLayout layout15 = findViewById(R.id.layoutEjer15);

        // Resolved once and declared final so the anonymous click listeners below can capture
        // them.
        final String titu01 = getString(R.string.z78);
        final String des01 = getString(R.string.Desc_z78);

        final String titu02 = getString(R.string.z78);
        final String des02 = getString(R.string.Desc_z78);

        final String titu03 = getString(R.string.z78);
        final String des03 = getString(R.string.Desc_z78);

        final String titu04 = getString(R.string.z78);
        final String des04 = getString(R.string.Desc_z78);

        final String titu05 = getString(R.string.z78);
        final String des05 = getString(R.string.Desc_z78);

        final String titu06 = getString(R.string.z78);
        final String des06 = getString(R.string.Desc_z78);

        final String titu07 = getString(R.string.z78);
        final String des07 = getString(R.string.Desc_z78);

        final String titu08 = getString(R.string.z78);
        final String des08 = getString(R.string.Desc_z78);

        layout01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops a running countdown on its next tick. Because isPaused
                // is already true when onPause runs, resumeOnReturn stays false, so coming back
                // from the detail screen leaves the timer stopped until the resume button is
                // tapped.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        layout08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase14Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });

        // Only eight exercises are used, so rows 9 to 15 of the shared layout are removed from
        // view and take no space.
        layout09.setVisibility(View.GONE);
        layout10.setVisibility(View.GONE);
        layout11.setVisibility(View.GONE);
        layout12.setVisibility(View.GONE);
        layout13.setVisibility(View.GONE);
        layout14.setVisibility(View.GONE);
        layout15.setVisibility(View.GONE);

        //AD BANNER INFERIOR
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotate the progress bar
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Shows the start label until the first tick of a running countdown clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        //BOTONES
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the cancel flag first lets any pending tick cancel the timer instead of
                // updating views of an activity that is finishing.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), RutinasSinEquipActivity.class));
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share chooser pauses the countdown. As with the row clicks, onPause then
                // sees isPaused and does not schedule an automatic resume.
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown inside the constructor, so the created object
                // itself is not kept. Opening it does not touch the timer flags.
                Clase14Activity.this.new DialogMenu(Clase14Activity.this);
            }
        });

        ImageView buttonSettings = findViewById(R.id.buttonEditar);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path leaves the flags alone, so a running countdown is cancelled in onPause
                // with resumeOnReturn set, and onResume restarts it from timeRemaining.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });


        // sharedPref is only read inside click and timer callbacks, which run after onCreate
        // returns, so assigning it here after the listeners are attached is early enough.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Used both for the first start and for resuming after a pause, because start()
                // always continues from timeRemaining.
                start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the voice key has never been saved, it reads as true, so the pause message
                // is spoken by default.
                if (sharedPref.getBoolean("voz", true)) {
                    String espera = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(espera);
                }
                // Only the flag is set here. The timer cancels itself on its next tick and keeps
                // timeRemaining at the last value it wrote.
                isPaused = true;
            }
        });

        // Passes the launch intent to the inherited onNewIntent handler.
        onNewIntent(getIntent());
    }

    /**
     * The countdown currently in use. It is replaced on every start() and cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    private void start() {
        isPaused = false;
        isCanceled = false;

        // Cancelling the old timer before replacing it keeps two countdowns from ticking at once
        // and both writing timeRemaining, for example when resume is tapped twice.
        if (countDownTimer != null) countDownTimer.cancel();
        // It counts down from timeRemaining in 100 ms steps. Each tick therefore moves the
        // progress value by about one unit.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause and cancel flags work by having the next tick see the flag and call
                // cancel(). The timer stops within about 100 ms, and timeRemaining keeps the value
                // from the last tick that ran.
                if (!isPaused && !isCanceled) {
                    // Worked example: at 7350 ms left the label shows 7 (integer division),
                    // progress becomes 73, and timeRemaining becomes 7350. During the last 999 ms
                    // the label reads 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // onFinish runs only when the timer was not cancelled. The whistle and voice
            // settings are both on when the key has never been saved.
            public void onFinish() {
                // This guard keeps a finish that arrives after a pause or cancel from playing
                // sounds or leaving the screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.z78);
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);

                // Opens the workout screen without a transition animation. finishAffinity then
                // closes this activity and the ones beneath it in the task, so Back does not
                // return here.
                Intent intent = new Intent(Clase14Activity.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // The start announcement is queued after the timer has begun, so speech and countdown run
        // together. It is repeated on every resume.
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it stops the countdown, finishes this screen and
        // opens the routine list.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, RutinasSinEquipActivity.class));
    }

    //AD BANNER INFERIOR
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, and then loaded into
        // the bottom banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad has no effect on this screen.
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
        // The banner's pause and resume follow the activity's own lifecycle calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // The flag is cleared before start() so a later onResume with no new interruption does not
        // restart the countdown again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running is stopped here. Setting isPaused makes any
        // tick already scheduled cancel too, and resumeOnReturn lets onResume restart it. A
        // countdown already paused or cancelled by the user stays stopped.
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
        // Cancelling here keeps a pending tick or onFinish from updating views or launching the
        // next screen after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //** BOTON PREMIUM MENU
    public class DialogMenu {
        /**
         * Declared as an inner class so its button handlers can call this activity's
         * startActivity. It shows a cancelable dialog with close, upgrade and other-apps buttons.
         */
        DialogMenu(Context cn) {
            final Dialog dialog = new Dialog(cn);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets only the dialog layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_VIEW with a store web address is handled by whichever installed app
                    // accepts that link.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the developer's store listing page in the same way as the upgrade
                    // button.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
                    startActivity(intent);
                }
            });
            // The dialog stays open until the close button or Back dismisses it.
            dialog.show();
        }
    }
}
