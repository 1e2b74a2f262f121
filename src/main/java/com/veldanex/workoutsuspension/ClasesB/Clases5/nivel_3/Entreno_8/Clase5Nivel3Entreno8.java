/*
 * Runs one workout-session screen. onCreate fills eight exercise rows with text, looping GIFs read
 * from assets and a fixed seconds label, hides the unused rows, and wires the header and control
 * buttons. Pressing continue calls start(), which builds a countdown from timeRemaining. Each tick
 * updates the seconds label, the progress bar and timeRemaining. On finish it may whistle and
 * speak, then opens MainActivity1 and calls finishAffinity. onPause and onResume use
 * resumeOnReturn to stop and later restart only a timer that was still counting, and onDestroy
 * cancels whatever timer is held.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8;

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
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases5.nivel_3.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one suspension-training session: eight exercise rows with looping GIFs, a 10-second
 * countdown that moves on to MainActivity1 when it reaches zero, and pause/close/share/menu
 * controls. isPaused and isCanceled are the only channel between the buttons and the running timer,
 * apart from start() cancelling it.
 */
public class Clase5Nivel3Entreno8 extends AppCompatActivity {

    /**
     * Shows remaining time in tenths of a second. Each active tick sets progress to
     * millisUntilFinished / 100, so 10000 ms gives 100 and 4300 ms gives 43.
     */
    private ProgressBar progressBar;
    /**
     * textView shows whole seconds left. textView2 holds the start prompt until the first active
     * tick clears it.
     */
    private TextView textView, textView2;
    /**
     * Created and initialised in onCreate. Every spoken phrase is passed to initQueue, and only
     * while the "voz" preference is true, which defaults to true.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read by each tick and by onFinish; once true, the next tick cancels the running timer. Set
     * by pause, share, edit, row taps and onPause, and cleared only by start().
     */
    private boolean isPaused = false;
    /**
     * Has the same effect on the timer as isPaused. It is set by close, back and row taps, and
     * cleared only by start().
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, starting at 10000. Each active tick overwrites it, so the next start()
     * counts down from here instead of from the full 10 s.
     */
    private long timeRemaining = 10000;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the banner request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not trigger a rotation that recreates the
        // activity and loses the countdown state held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The layout provides fifteen exercise rows. This screen fills eight of them and hides the
        // rest further down.
        setContentView(R.layout.activity_clase);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.dia15);

        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_03);

        TextView text01 = findViewById(R.id.text01);
        text01.setText(R.string.trx_11);

        TextView text02 = findViewById(R.id.text02);
        text02.setText(R.string.trx_15);

        TextView text03 = findViewById(R.id.text03);
        text03.setText(R.string.trx_02);

        TextView text04 = findViewById(R.id.text04);
        text04.setText(R.string.trx_01);

        TextView text05 = findViewById(R.id.text05);
        text05.setText(R.string.trx_03);

        TextView text06 = findViewById(R.id.text06);
        text06.setText(R.string.trx_04);

        TextView text07 = findViewById(R.id.text07);
        text07.setText(R.string.trx_05);

        TextView text08 = findViewById(R.id.text08);
        text08.setText(R.string.trx_06);

        // Each GIF is read whole from assets into a byte array and then animated. If opening or
        // reading throws IOException, that row's GIF stays empty and the remaining rows still
        // load.
        GifImageView gif01 = findViewById(R.id.gif01);
        try {
            gif01.setBytes(IOUtils.toByteArray(getAssets().open("trx_11.gif")));
            gif01.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif02 = findViewById(R.id.gif02);
        try {
            gif02.setBytes(IOUtils.toByteArray(getAssets().open("trx_15.gif")));
            gif02.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif03 = findViewById(R.id.gif03);
        try {
            gif03.setBytes(IOUtils.toByteArray(getAssets().open("trx_02.gif")));
            gif03.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif04 = findViewById(R.id.gif04);
        try {
            gif04.setBytes(IOUtils.toByteArray(getAssets().open("trx_01.gif")));
            gif04.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif05 = findViewById(R.id.gif05);
        try {
            gif05.setBytes(IOUtils.toByteArray(getAssets().open("trx_03.gif")));
            gif05.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif06 = findViewById(R.id.gif06);
        try {
            gif06.setBytes(IOUtils.toByteArray(getAssets().open("trx_04.gif")));
            gif06.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif07 = findViewById(R.id.gif07);
        try {
            gif07.setBytes(IOUtils.toByteArray(getAssets().open("trx_05.gif")));
            gif07.startAnimation();
        } catch (IOException e) {
        }

        GifImageView gif08 = findViewById(R.id.gif08);
        try {
            gif08.setBytes(IOUtils.toByteArray(getAssets().open("trx_06.gif")));
            gif08.startAnimation();
        } catch (IOException e) {
        }

        // Every row gets the same literal label "35", set as plain text rather than from a string
        // resource.
        TextView secs01 = findViewById(R.id.secs01);
        secs01.setText("35");

        TextView secs02 = findViewById(R.id.secs02);
        secs02.setText("35");

        TextView secs03 = findViewById(R.id.secs03);
        secs03.setText("35");

        TextView secs04 = findViewById(R.id.secs04);
        secs04.setText("35");

        TextView secs05 = findViewById(R.id.secs05);
        secs05.setText("35");

        TextView secs06 = findViewById(R.id.secs06);
        secs06.setText("35");

        TextView secs07 = findViewById(R.id.secs07);
        secs07.setText("35");

        TextView secs08 = findViewById(R.id.secs08);
        secs08.setText("35");



        // All fifteen rows are looked up: rows 01 to 08 get click listeners and rows 09 to 15 are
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


        // Each titu/des pair reads the same string resource, so DetailActivityClases receives
        // identical "titulo" and "desc" extras for a row.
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

        // Sets both flags so a running timer cancels itself on its next tick, then opens the
        // detail screen with the row's strings, GIF asset name and video extra. Because isPaused
        // is already true when onPause runs, resumeOnReturn stays false. The countdown therefore
        // does not restart on return; the user presses continue.
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }

        });
        // Rows 02 to 08 follow the same pattern as row 01, each with its own strings, GIF asset
        // and video extra.
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }

        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }

        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }

        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }

        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }

        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }

        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }

        });




        // Rows 09 to 15 have no exercise on this screen. GONE removes them from the layout instead
        // of leaving blank space.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);

        //Admob bottom banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner must be assigned before this call, because setUpBottomBanner loads the ad
        // straight into it.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while progress falls from 100 toward
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // Stays visible until the first active tick sets this view to an empty string.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // init receives this activity as its context before any button can queue speech.
        ttsManager.init(this);

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        // Works like onBackPressed. isCanceled stops a running timer at its next tick and stops
        // onPause from scheduling a resume, and the level screen then opens in place of this one.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isCanceled = true;

                finish();
                startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses only, without cancelling, then offers a plain-text ACTION_SEND through a chooser.
        // Pressing continue later resumes from timeRemaining.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonMenu = findViewById(R.id.buttonMenu);
        // Leaves both flags untouched. If a dialog button opens another screen, onPause finds a
        // running timer, stops it and sets resumeOnReturn, so the countdown restarts on return.
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogMenu(Clase5Nivel3Entreno8.this);
            }
        });

        final ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Pauses before opening the settings screen. "voz" and "pito" are read from
                // sharedPref at each use rather than cached, so values stored in the default
                // preferences take effect without recreating this screen.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        // Read only inside click and timer callbacks, which cannot run until onCreate returns, so
        // assigning it after the listeners are set is enough.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final ImageView continuar = findViewById(R.id.continuar);
        // The first start and every resume both go through start(), which clears the flags and
        // counts down from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                start();
            }
        });
        final ImageView pausa = findViewById(R.id.pausa);
        // Speaks the pause phrase when "voz" is on, then sets isPaused. The timer is not cancelled
        // here; it cancels itself on its next tick, and that tick leaves timeRemaining at the
        // previous tick's value.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    /**
     * Holds only the latest timer. start() replaces it, and onPause and onDestroy cancel it.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    private void start() {

        // The flags are cleared before the new timer is built. Otherwise its first tick would see
        // a stale pause or cancel and stop at once.
        isPaused = false;
        isCanceled = false;

        // A new timer is built on every start, seeded from timeRemaining, so pausing and pressing
        // continue resumes from the last tick instead of restarting at 10 s. A timer still running
        // is cancelled first, so only one counts down.
        if (countDownTimer != null) countDownTimer.cancel();
        // Example: paused at 6.4 s, timeRemaining is 6400, so the new timer is built with 6400 and
        // a step of 100.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                // Seconds come from integer division, so 2550 ms shows 2 and anything under 1000
                // ms shows 0.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int progress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel seen here stops this timer from inside its own callback,
                    // and timeRemaining keeps the value from the last active tick.
                    this.cancel();
                }

            }

            public void onFinish() {
                // Returns early if the user paused or left in the meantime, so the next screen
                // does not open over whatever is showing.
                if (isPaused || isCanceled) return;
                // The whistle preference defaults to true, like "voz".
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(descanso);
                }
                // Cleared explicitly because the last tick can leave a small value, such as 1 for
                // 150 ms.
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase5Nivel3Entreno8.this, MainActivity1.class);
                Clase5Nivel3Entreno8.this.startActivity(intent);
                // Passing 0 for both animations makes the switch to MainActivity1 happen without a
                // transition animation.
                Clase5Nivel3Entreno8.this.overridePendingTransition(0, 0);
                // Finishes this activity and the activities below it in the task with the same
                // affinity, so going back from MainActivity1 does not land on this countdown.
                finishAffinity();
            }
        }.start();

        // Spoken on every start(), including the automatic restart from onResume, after the new
        // timer has been started.
        if (sharedPref.getBoolean("voz", true)) {
            String start = getResources().getString(R.string.start2);
            ttsManager.initQueue(start);
        }

    }

    @Override
    public void onBackPressed() {
        // Same exit path as the close button: the timer stops at its next tick, and onPause will
        // not schedule a resume.
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase5ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {

        // Marks DEVICE_ID as a test device in the ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the screen does nothing when the ad loads or closes.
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

        // resumeOnReturn is cleared before start(), so a second onResume without an onPause in
        // between does not start again. start() then clears the isPaused that onPause set.
        // Example: leaving at 6400 ms and coming back counts down from 6400.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a timer that is still counting is stopped and marked for resume. If the user had
        // paused or left, a flag is already set and the countdown stays stopped on return. Setting
        // isPaused also makes any late callback of the cancelled timer return early.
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
        // Cancels the held timer so none of its callbacks run against a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Builds and shows the menu entirely in its constructor. Callers keep no reference, and the
     * dialog stays up until it is dismissed.
     */
    public class DialogMenu {

        DialogMenu(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside also dismisses it, as well as
            // buttonCerrar.
            dialog.setCancelable(true);
            // A transparent window background means only the shapes drawn by cuadro_dialogo_menu
            // are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonPro = (Button) dialog.findViewById(R.id.buttonPro);
            final Button buttonOtherApps = (Button) dialog.findViewById(R.id.buttonOtherApps);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only closes the dialog; the countdown flags are unaffected.
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens a store page through ACTION_VIEW using the outer activity's
                    // startActivity. Leaving the screen triggers onPause as described above.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Uses the same ACTION_VIEW pattern to open the developer page.
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });


            // Shown last, after every button in the dialog has its listener.
            dialog.show();

        }

    }
}
