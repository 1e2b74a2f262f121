/*
 * Shows one fixed seven-exercise workout screen and runs a short pre-start countdown before
 * handing off to MainActivity1. onCreate fills the exercise rows with names, GIFs read from assets
 * and fixed duration labels, and sends each row to DetailActivityClases. It also wires the close,
 * share, menu, settings, play and pause buttons. start() builds the countdown: its ticks update
 * the number, the progress bar and timeRemaining, and its finish plays the whistle and speech cues
 * chosen in default SharedPreferences, then opens MainActivity1. The isPaused and isCanceled flags
 * are shared by the listeners, the timer and the lifecycle methods: either one makes the next tick
 * cancel the timer, and onPause/onResume read them to decide whether to restart the countdown on
 * return.
 */
package com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15;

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
import com.veldanex.workoutsuspension.ClasesB.Hiit.ClaseHiitActivity;
import com.veldanex.workoutsuspension.ClasesB.Hiit.Clases15.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Clase15Activity extends AppCompatActivity {
    /**
     * Registered as a test device in the ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private TextView textView2;
    /**
     * Set by the pause, share and exercise-row listeners and by onPause, and cleared only by
     * start(). While it is true the next tick cancels the countdown and onFinish returns without
     * doing anything.
     */
    private boolean isPaused = false;
    /**
     * Set by close, back and exercise-row clicks, and cleared only by start(). It stops the timer
     * the same way isPaused does, and it keeps onPause from setting resumeOnReturn.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left for the next start(). It begins at 10000 and is overwritten on every live
     * tick, so a restart continues from the last tick rather than from the beginning.
     */
    private long timeRemaining = 10000;

    private AdView mBottomBanner;

    /**
     * "voz" gates the spoken cues and "pito" gates the whistle, and both default to true when
     * unset. They are read at each use, so changes made in UserSettingsActivity apply to the next
     * cue.
     */
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is inflated, so the screen is only laid out in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_10);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(R.string.clases_b_15);
        TextView desc = findViewById(R.id.desc);
        desc.setText(R.string.Desc_clases_b_15);
        TextView ejer01 = findViewById(R.id.text01);
        ejer01.setText(R.string.trx_10);
        TextView ejer02 = findViewById(R.id.text02);
        ejer02.setText(R.string.trx_17);
        TextView ejer03 = findViewById(R.id.text03);
        ejer03.setText(R.string.trx_02);
        TextView ejer04 = findViewById(R.id.text04);
        ejer04.setText(R.string.trx_24);
        TextView ejer05 = findViewById(R.id.text05);
        ejer05.setText(R.string.trx_16);
        TextView ejer06 = findViewById(R.id.text06);
        ejer06.setText(R.string.trx_15);
        TextView ejer07 = findViewById(R.id.text07);
        ejer07.setText(R.string.trx_18);


        GifImageView ejer01Gif = findViewById(R.id.gif01);
        // Reads the whole GIF asset into memory and starts the animation. An IOException is
        // swallowed, which leaves that row without an animation while the rest of the screen still
        // loads; the six GIFs below follow the same pattern.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open("trx_10.gif"));
            ejer01Gif.setBytes(bytes);
            ejer01Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer02Gif = findViewById(R.id.gif02);
        try {
            byte[] bytes2 = IOUtils.toByteArray(getAssets().open("trx_17.gif"));
            ejer02Gif.setBytes(bytes2);
            ejer02Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer03Gif = findViewById(R.id.gif03);
        try {
            byte[] bytes3 = IOUtils.toByteArray(getAssets().open("trx_02.gif"));
            ejer03Gif.setBytes(bytes3);
            ejer03Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer04Gif = findViewById(R.id.gif04);
        try {
            byte[] bytes4 = IOUtils.toByteArray(getAssets().open("trx_24.gif"));
            ejer04Gif.setBytes(bytes4);
            ejer04Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer05Gif = findViewById(R.id.gif05);
        try {
            byte[] bytes5 = IOUtils.toByteArray(getAssets().open("trx_16.gif"));
            ejer05Gif.setBytes(bytes5);
            ejer05Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer06Gif = findViewById(R.id.gif06);
        try {
            byte[] bytes6 = IOUtils.toByteArray(getAssets().open("trx_15.gif"));
            ejer06Gif.setBytes(bytes6);
            ejer06Gif.startAnimation();
        } catch (IOException ignored) {
        }

        GifImageView ejer07Gif = findViewById(R.id.gif07);
        try {
            byte[] bytes7 = IOUtils.toByteArray(getAssets().open("trx_18.gif"));
            ejer07Gif.setBytes(bytes7);
            ejer07Gif.startAnimation();
        } catch (IOException ignored) {
        }

        // These are fixed labels of 35 for every exercise. The countdown does not read them; it
        // runs from timeRemaining.
        TextView ejer01Sec = findViewById(R.id.secs01);
        ejer01Sec.setText("35");
        TextView ejer02Sec = findViewById(R.id.secs02);
        ejer02Sec.setText("35");
        TextView ejer03Sec = findViewById(R.id.secs03);
        ejer03Sec.setText("35");
        TextView ejer04Sec = findViewById(R.id.secs04);
        ejer04Sec.setText("35");
        TextView ejer05Sec = findViewById(R.id.secs05);
        ejer05Sec.setText("35");
        TextView ejer06Sec = findViewById(R.id.secs06);
        ejer06Sec.setText("35");
        TextView ejer07Sec = findViewById(R.id.secs07);
        ejer07Sec.setText("35");

        // The layout provides fifteen rows. Only the first seven are filled and given listeners,
        // and the other eight are hidden further down.
        LinearLayout boton01 = findViewById(R.id.layoutEjer01);
        LinearLayout boton02 = findViewById(R.id.layoutEjer02);
        LinearLayout boton03 = findViewById(R.id.layoutEjer03);
        LinearLayout boton04 = findViewById(R.id.layoutEjer04);
        LinearLayout boton05 = findViewById(R.id.layoutEjer05);
        LinearLayout boton06 = findViewById(R.id.layoutEjer06);
        LinearLayout boton07 = findViewById(R.id.layoutEjer07);
        LinearLayout boton08 = findViewById(R.id.layoutEjer08);
        LinearLayout boton09 = findViewById(R.id.layoutEjer09);
        LinearLayout boton10 = findViewById(R.id.layoutEjer10);
        LinearLayout boton11 = findViewById(R.id.layoutEjer11);
        LinearLayout boton12 = findViewById(R.id.layoutEjer12);
        LinearLayout boton13 = findViewById(R.id.layoutEjer13);
        LinearLayout boton14 = findViewById(R.id.layoutEjer14);
        LinearLayout boton15 = findViewById(R.id.layoutEjer15);

        // Each exercise's title and description come from the same string resource, so
        // DetailActivityClases receives identical text in both extras. They are final so the
        // anonymous listeners can capture them.
        final String titu01 = getString(R.string.trx_10);
        final String des01 = getString(R.string.trx_10);
        final String titu02 = getString(R.string.trx_17);
        final String des02 = getString(R.string.trx_17);
        final String titu03 = getString(R.string.trx_02);
        final String des03 = getString(R.string.trx_02);
        final String titu04 = getString(R.string.trx_24);
        final String des04 = getString(R.string.trx_24);
        final String titu05 = getString(R.string.trx_16);
        final String des05 = getString(R.string.trx_16);
        final String titu06 = getString(R.string.trx_15);
        final String des06 = getString(R.string.trx_15);
        final String titu07 = getString(R.string.trx_18);
        final String des07 = getString(R.string.trx_18);

        boton01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Setting both flags stops the running countdown at its next tick. Because
                // isPaused is already true when onPause runs, resumeOnReturn stays false and the
                // countdown does not restart on return; the user must press play.
                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu01);
                intent.putExtra("desc", des01);
                // The detail screen receives the asset file name rather than the GIF bytes, plus a
                // video identifier string.
                intent.putExtra("gif", "trx_10.gif");
                intent.putExtra("video", "X4llxIUyG6s");
                startActivity(intent);
            }
        });
        // Rows two to seven repeat row one's flow, each with its own strings, GIF file and video
        // identifier.
        boton02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu02);
                intent.putExtra("desc", des02);
                intent.putExtra("gif", "trx_17.gif");
                intent.putExtra("video", "bbwHnc35guY");
                startActivity(intent);
            }
        });
        boton03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu03);
                intent.putExtra("desc", des03);
                intent.putExtra("gif", "trx_02.gif");
                intent.putExtra("video", "S8EtXsz4uhk");
                startActivity(intent);
            }
        });
        boton04.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu04);
                intent.putExtra("desc", des04);
                intent.putExtra("gif", "trx_24.gif");
                intent.putExtra("video", "PpHk_idgmws");
                startActivity(intent);
            }
        });
        boton05.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu05);
                intent.putExtra("desc", des05);
                intent.putExtra("gif", "trx_16.gif");
                intent.putExtra("video", "1KuN8DEI60E");
                startActivity(intent);
            }
        });
        boton06.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu06);
                intent.putExtra("desc", des06);
                intent.putExtra("gif", "trx_15.gif");
                intent.putExtra("video", "1vX7DHlMyOo");
                startActivity(intent);
            }
        });
        boton07.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                Intent intent = new Intent(Clase15Activity.this, DetailActivityClases.class);
                intent.putExtra("titulo", titu07);
                intent.putExtra("desc", des07);
                intent.putExtra("gif", "trx_18.gif");
                intent.putExtra("video", "wh105gSfmVI");
                startActivity(intent);
            }
        });

        // GONE rather than INVISIBLE, so the unused rows take up no space in the list.
        boton08.setVisibility(View.GONE);
        boton09.setVisibility(View.GONE);
        boton10.setVisibility(View.GONE);
        boton11.setVisibility(View.GONE);
        boton12.setVisibility(View.GONE);
        boton13.setVisibility(View.GONE);
        boton14.setVisibility(View.GONE);
        boton15.setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // mBottomBanner has to be assigned on the line above first, because setUpBottomBanner
        // calls loadAd on it directly.
        setUpBottomBanner();

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite end as the progress
        // value falls toward zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);
        // The start prompt stays visible until the first live tick clears it.
        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // The manager is initialised here, before any listener or the timer can queue speech
        // through it.
        ttsManager.init(this);

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled stops the timer at its next tick and keeps onPause from setting
                // resumeOnReturn while this activity finishes.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), ClaseHiitActivity.class));
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            Context context = Clase15Activity.this;

            public void onClick(View v) {
                // Pausing before the chooser opens means onPause finds isPaused already true. The
                // countdown therefore stays stopped after sharing until play is pressed.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                context.startActivity(shareIntent);
            }
        });

        ImageView menu = findViewById(R.id.buttonMenu);
        menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The constructor builds and shows the dialog by itself, so the reference does not
                // need to be kept.
                DialogMenu dialog = new DialogMenu(Clase15Activity.this);

            }
        });

        ImageView editar = findViewById(R.id.buttonEditar);
        editar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the other navigation buttons, this one sets no flag. onPause therefore
                // cancels a running countdown and sets resumeOnReturn, and onResume restarts it
                // from timeRemaining when the settings screen closes.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play restarts from timeRemaining, so after a pause the countdown continues from
                // where the last live tick left it.
                start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken pause cue is queued before the flag is set. The timer itself stops at
                // its next tick, within about 100 ms.
                if (sharedPref.getBoolean("voz", true)) {
                    String textS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textS);
                }
                isPaused = true;
            }
        });

        onNewIntent(getIntent());
    }

    private com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Starts a new countdown from timeRemaining. A timer still running is cancelled first, so only
     * one counts down.
     */
    private void start() {
        isPaused = false;
        isCanceled = false;

        if (countDownTimer != null) countDownTimer.cancel();
        // Ticks every 100 ms. For example, at 4550 ms left the label shows 4 (integer division)
        // and the bar is set to 4550 / 100 = 45.
        countDownTimer = new com.veldanex.workoutsuspension.ClasesB.Clases.helper.CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling inside the tick leaves timeRemaining at the previous tick's
                    // value, which is where the next start() resumes.
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    int t = (int) (millisUntilFinished / 100);
                    progressBar.setProgress(t);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Without this check, a pause or cancel that arrives after the last tick would
                // still launch the next screen.
                if (isPaused || isCanceled) return;
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the first listed exercise as the hand-off to the workout
                    // happens.
                    String text = getResources().getString(R.string.trx_10);
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Clase15Activity.this, MainActivity1.class);
                startActivity(intent);
                // Zero enter and exit animations make the switch immediate. finishAffinity then
                // closes this activity and those below it in the task, so back does not return
                // here.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        // The start cue is queued right after the timer starts, on every call to start(),
        // including restarts from onResume and from the play button.
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button: it cancels the countdown, finishes, and opens
        // ClaseHiitActivity instead of using the default back behaviour.
        isCanceled = true;
        finish();
        startActivity(new Intent(Clase15Activity.this, ClaseHiitActivity.class));
    }

    /**
     * Declared as a non-static inner class, so the buttons' startActivity calls go through the
     * enclosing activity.
     */
    public class DialogMenu {
        DialogMenu(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the content drawn by
            // cuadro_dialogo_menu visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonPro = dialog.findViewById(R.id.buttonPro);
            Button buttonOtherApps = dialog.findViewById(R.id.buttonOtherApps);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonPro.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(i);
                }
            });

            buttonOtherApps.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(i);
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing on this screen.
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

        // The flag is cleared before start() so that a later resume does not restart the countdown
        // again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only a countdown that is actively running is stopped and flagged. After a user pause or
        // a cancel, resumeOnReturn stays false, so returning keeps the countdown stopped. Setting
        // isPaused also turns any late tick into a no-op.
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
        // Cancelling here keeps ticks and onFinish from touching views or launching MainActivity1
        // after the activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
