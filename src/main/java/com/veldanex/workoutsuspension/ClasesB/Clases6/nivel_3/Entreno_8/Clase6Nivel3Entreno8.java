/*
 * Shows one workout day of eight suspension exercises, each with its name, an animated GIF read
 * from the app assets, a 30-second label and a tappable row that opens a detail screen; rows nine
 * to fifteen of the shared layout are hidden. A 10-second preparation countdown drives a rotated
 * progress bar and a seconds label, and when it finishes undisturbed it plays a whistle and
 * speaks, per the "pito" and "voz" preferences, then hands over to MainActivity1. The isPaused and
 * isCanceled flags are shared by the click handlers, the timer and the lifecycle methods: setting
 * either one stops the timer at its next tick and keeps onFinish from navigating. timeRemaining
 * carries the last ticked value so start resumes where it stopped, and onPause and onResume use
 * resumeOnReturn to restart a countdown that leaving the screen interrupted.
 */
package com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8;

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
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.veldanex.workoutsuspension.ClasesB.Clases6.nivel_3.Entreno_8.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase6Nivel3Entreno8 extends AppCompatActivity {
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private AdView mBottomBanner;
    private TextView textView;
    private TextView textView2;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any button can call initQueue; every spoken cue
     * on this screen goes through it.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Checked on every tick and in onFinish; true stops the countdown but keeps timeRemaining, so
     * start can continue from there.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through a row, the close button or back; like isPaused it stops the
     * timer, and start clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left in the preparation countdown, starting at 10000 so the first run lasts 10
     * s; each accepted tick overwrites it.
     */
    private long timeRemaining = (long) 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, turning the device does not recreate the activity, so the countdown
        // state held in these fields survives.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_06);
        ((TextView) findViewById(R.id.titulo)).setText(R.string.dia15);
        ((TextView) findViewById(R.id.desc)).setText(R.string.Desc_clases_b_03);
        ((TextView) findViewById(R.id.text01)).setText(R.string.trx_11);
        ((TextView) findViewById(R.id.text02)).setText(R.string.trx_15);
        ((TextView) findViewById(R.id.text03)).setText(R.string.trx_02);
        ((TextView) findViewById(R.id.text04)).setText(R.string.trx_01);
        ((TextView) findViewById(R.id.text05)).setText(R.string.trx_03);
        ((TextView) findViewById(R.id.text06)).setText(R.string.trx_04);
        ((TextView) findViewById(R.id.text07)).setText(R.string.trx_05);
        ((TextView) findViewById(R.id.text08)).setText(R.string.trx_06);
        GifImageView gif01 = ((GifImageView) findViewById(R.id.gif01));
        try {
            // The whole asset is read into memory before the view decodes it; on IOException the
            // view is left without an animation and the remaining rows still load.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_11.gif"));
            gif01.setBytes(bytes);
            gif01.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif02 = ((GifImageView) findViewById(R.id.gif02));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_15.gif"));
            gif02.setBytes(bytes);
            gif02.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif03 = ((GifImageView) findViewById(R.id.gif03));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_02.gif"));
            gif03.setBytes(bytes);
            gif03.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif04 = ((GifImageView) findViewById(R.id.gif04));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_01.gif"));
            gif04.setBytes(bytes);
            gif04.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif05 = ((GifImageView) findViewById(R.id.gif05));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_03.gif"));
            gif05.setBytes(bytes);
            gif05.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif06 = ((GifImageView) findViewById(R.id.gif06));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_04.gif"));
            gif06.setBytes(bytes);
            gif06.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif07 = ((GifImageView) findViewById(R.id.gif07));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_05.gif"));
            gif07.setBytes(bytes);
            gif07.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView gif08 = ((GifImageView) findViewById(R.id.gif08));
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open("trx_06.gif"));
            gif08.setBytes(bytes);
            gif08.startAnimation();
        } catch (IOException ignored) {
        }
        ((TextView) findViewById(R.id.secs01)).setText("30");
        ((TextView) findViewById(R.id.secs02)).setText("30");
        ((TextView) findViewById(R.id.secs03)).setText("30");
        ((TextView) findViewById(R.id.secs04)).setText("30");
        ((TextView) findViewById(R.id.secs05)).setText("30");
        ((TextView) findViewById(R.id.secs06)).setText("30");
        ((TextView) findViewById(R.id.secs07)).setText("30");
        ((TextView) findViewById(R.id.secs08)).setText("30");
        // The layout is shared with longer workouts and holds fifteen rows; only the first eight
        // are filled here and the rest are hidden below.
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
        // Each row hands the same string to the detail screen as both its title and its
        // description.
        String titu01 = getString(R.string.trx_11);
        String des01 = getString(R.string.trx_11);
        String titu02 = getString(R.string.trx_15);
        String des02 = getString(R.string.trx_15);
        String titu03 = getString(R.string.trx_02);
        String des03 = getString(R.string.trx_02);
        String titu04 = getString(R.string.trx_01);
        String des04 = getString(R.string.trx_01);
        String titu05 = getString(R.string.trx_03);
        String des05 = getString(R.string.trx_03);
        String titu06 = getString(R.string.trx_04);
        String des06 = getString(R.string.trx_04);
        String titu07 = getString(R.string.trx_05);
        String des07 = getString(R.string.trx_05);
        String titu08 = getString(R.string.trx_06);
        String des08 = getString(R.string.trx_06);

        //OnClickListener oyente de clicks al botón
        layoutEjer01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before leaving means onPause finds the countdown already
                // stopped and does not arm resumeOnReturn, so on return the timer stays still
                // until start is pressed again.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The detail screen receives the asset name of the GIF and a video id string
                // alongside the text.
                intent.putExtra("gif", "trx_11.gif");
                intent.putExtra("video", "Fk57kheTfgQ");
                startActivity(intent);
            }
        });
        layoutEjer02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        layoutEjer03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        layoutEjer04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_01.gif");
                intent.putExtra("video", "zo6UENcKIsg");
                startActivity(intent);
            }
        });
        layoutEjer05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_03.gif");
                intent.putExtra("video", "71elshiqis0");
                startActivity(intent);
            }
        });
        layoutEjer06.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_04.gif");
                intent.putExtra("video", "YydaGr2-88o");
                startActivity(intent);
            }
        });
        layoutEjer07.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_05.gif");
                intent.putExtra("video", "Le_HtGd7_SU");
                startActivity(intent);
            }
        });
        layoutEjer08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu08);
                intent.putExtra("desc", des08);
                intent.putExtra("gif", "trx_06.gif");
                intent.putExtra("video", "k7OD8v9VTC8");
                startActivity(intent);
            }
        });
        // GONE rather than INVISIBLE, so the unused rows take no space in the list.
        layoutEjer09.setVisibility(View.GONE);
        layoutEjer10.setVisibility(View.GONE);
        layoutEjer11.setVisibility(View.GONE);
        layoutEjer12.setVisibility(View.GONE);
        layoutEjer13.setVisibility(View.GONE);
        layoutEjer14.setVisibility(View.GONE);
        layoutEjer15.setVisibility(View.GONE);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        setUpBottomBanner();
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, so the bar fills from the opposite end; as progress falls it shrinks
        // from that side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        textView2.setText(R.string.start);
        // init must come before start or the pause button run, because both queue speech right
        // away.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marking the run cancelled makes a running timer stop at its next tick and keeps
                // onFinish from opening MainActivity1 after the level list is shown.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
            }
        });
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only isPaused is set, which is enough for onTick to stop and for onPause to
                // leave resumeOnReturn unarmed; the countdown waits for start.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });
        findViewById(R.id.buttonMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog itself, so creating the object is
                // all that is needed.
                DialogMenu cdd = new DialogMenu(Clase6Nivel3Entreno8.this);
            }
        });
        findViewById(R.id.buttonEditar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening settings stops the countdown, and since the flag is
                // already set, onPause will not restart it on return.
                isPaused = true;
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
        // Read by start, onFinish and the pause handler; both "voz" and "pito" default to true
        // when they have never been saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause message is spoken first; the timer then stops at its next tick because
                // isPaused is set, and timeRemaining keeps the last ticked value.
                boolean ttsVoz = sharedPref.getBoolean("voz", true);
                if (ttsVoz) {
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts or resumes the preparation countdown and announces the start by voice when the "voz"
     * preference allows it. A timer still running is cancelled first, so only one counts down.
     */
    private void start() {
        // Both flags must be cleared before the new timer exists, otherwise its first tick would
        // see them and cancel it at once.
        isPaused = false;
        isCanceled = false;
        // Resuming after a pause at 6400 ms starts a new 6400 ms timer instead of a fresh 10 s
        // one.
        long timeRemainingToUse = timeRemaining;
        // Pressing start twice would otherwise leave two timers updating the same views and both
        // trying to finish.
        if (countDownTimer != null) countDownTimer.cancel();
        // A 100 ms interval gives ten ticks per second, which matches the progress scale below.
        countDownTimer = new CountDownTimer(timeRemainingToUse, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows "9" and the label reads "0"
                    // during the last second; the "start" hint in textView2 is cleared.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    // Tenths of a second: 10000 ms gives 100 and 6400 ms gives 64, so a full
                    // countdown steps the bar down by about one per tick.
                    int mProgress = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(mProgress);
                    // Saved only on ticks that ran while neither flag was set, so a later start
                    // resumes from the last shown value.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The first tick after a pause or cancel stops this timer; the flag itself was
                    // set elsewhere.
                    cancel();
                }
            }

            public void onFinish() {
                // A pause or cancel that lands between the last tick and the end must not start
                // the workout.
                if (isPaused || isCanceled) return;
                boolean ttsPitos = sharedPref.getBoolean("pito", true);
                if (ttsPitos) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean ttsVoz = sharedPref.getBoolean("voz", true);
                if (ttsVoz) {
                    // Speaks the name of the first exercise listed, which is the one the next
                    // screen begins with.
                    String msg = getResources().getString(R.string.trx_11);
                    ttsManager.initQueue(msg);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Clase6Nivel3Entreno8.this, MainActivity1.class);
                startActivity(intent);
                // Zero animation ids switch to MainActivity1 with no transition.
                overridePendingTransition(0, 0);
                // Closes this activity and the ones below it in the task that share its affinity,
                // so going back from the workout does not return to this countdown.
                finishAffinity();
            }
        }.start();
        // The start cue is queued after the timer is running, so a resume from onResume announces
        // it again.
        boolean ttsVoz = sharedPref.getBoolean("voz", true);
        if (ttsVoz) {
            String msg2 = getResources().getString(R.string.start2);
            ttsManager.initQueue(msg2);
        }
    }

    /**
     * Same steps as the close button: stop the countdown for good, finish, and open the level list
     * rather than the previous screen.
     */
    public void onBackPressed() {
        isCanceled = true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_3.class));
    }

    private void setUpBottomBanner() {
        // The request names DEVICE_ID as a test device before loading into the bottom banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad does not change the countdown or
        // the layout.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is only assigned partway through onCreate, so each lifecycle method
        // checks it before use.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

        // One-shot flag: cleared before calling start so a later resume does not restart the timer
        // twice.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actually running gets stopped and re-armed; one already paused
        // or cancelled by the user stays stopped after the user returns.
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
        // Cancelling here keeps timer callbacks from touching views or starting MainActivity1
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * An inner, non-static class, so its listeners call the activity's startActivity directly.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // With the window background transparent, only the drawing from the dialog's own
            // layout is visible around its content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with a store page address lets the system pick an app to show
                    // the listing.
                    appStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(appStoreIntent);
                }
            });
            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent appStoreIntent = new Intent(Intent.ACTION_VIEW);
                    // Same pattern as the button above, opening a developer listing page.
                    appStoreIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(appStoreIntent);
                }
            });
            dialog.show();
        }
    }
}
