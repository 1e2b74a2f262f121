/*
 * Shows a workout day as a list of eight exercises, each with a title, a looping GIF from assets
 * and a fixed "20" seconds label, and runs a 10-second countdown leading into MainActivity1. Row
 * taps open a detail screen, and the toolbar buttons close, share, open a menu dialog or open
 * settings. Continue calls start(), which builds a fresh timer from timeRemaining; pause, row
 * taps, close and back only set isPaused or isCanceled, which the timer checks on each tick.
 * onPause and onResume use resumeOnReturn to halt a running countdown while the screen is hidden
 * and restart it afterwards. At the end it plays the whistle and queues the first exercise's name,
 * as the preferences allow.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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

import androidx.annotation.Keep;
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
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.veldanex.workoutsuspension.Clases.Planes.Clases6.nivel_2.Entreno_10.workouts.MainActivity1;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Keeps the countdown state in fields read by every button and lifecycle method: isPaused,
 * isCanceled and timeRemaining here, with countDownTimer and resumeOnReturn declared further down.
 */
@Keep
public class Clase6Nivel2Entreno10 extends AppCompatActivity {
    /**
     * Bottom ad view found in onCreate; onResume, onPause and onDestroy forward their lifecycle
     * calls to it.
     */
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "909C44E06BAB2C488046C83D2BE2CDF1";

    /**
     * Whole seconds left, written on each running tick.
     */
    private TextView textView;
    /**
     * Shows the start prompt from onCreate until the first running tick clears it to an empty
     * string.
     */
    private TextView textView2;
    /**
     * Set to the milliseconds left divided by 100 on each running tick, so 10000 ms left maps to
     * 100.
     */
    private ProgressBar progressBar;
    /**
     * Created and initialised with this activity in onCreate; the pause button, start() and
     * onFinish queue prompts on it.
     */
    private TTSManager ttsManager = null;
    /**
     * Both flags are read inside onTick. A running timer therefore stops on its next tick, up
     * to 100 ms later, not at the moment the flag is set.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds the next start() counts down from. Each running tick overwrites it, so after a
     * pause it holds the last tick's value, for example 6400, and start() resumes from there
     * instead of from 10000.
     */
    private long timeRemaining = 10000;
    /**
     * Assigned in onCreate before the listeners that read it run; "voz" and "pito" are read at
     * each use with default true, so a changed preference applies at once.
     */
    private SharedPreferences sharedPref;

    /**
     * Builds the screen in one pass but creates no timer: the countdown only begins when Continue
     * calls start(), or when onResume finds resumeOnReturn set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the orientation locked, turning the device does not recreate the activity, which
        // would reset timeRemaining to 10000.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase);

        ImageView et_aboutImageView = findViewById(R.id.image);
        et_aboutImageView.setImageResource(R.drawable.clases_06);

        TextView et_titulo = findViewById(R.id.titulo);
        et_titulo.setText(R.string.dia12);
        TextView et_desc = findViewById(R.id.desc);
        et_desc.setText(R.string.Desc_planes_19);

        // Row order matches the string ids, GIF files and detail extras used below: row 1 is z11,
        // row 2 z15, row 3 z78 and so on to row 8, z37.
        TextView et_text01 = findViewById(R.id.text01);
        et_text01.setText(R.string.z11);
        TextView et_text02 = findViewById(R.id.text02);
        et_text02.setText(R.string.z15);
        TextView et_text03 = findViewById(R.id.text03);
        et_text03.setText(R.string.z78);
        TextView et_text04 = findViewById(R.id.text04);
        et_text04.setText(R.string.z01);
        TextView et_text05 = findViewById(R.id.text05);
        et_text05.setText(R.string.z38);
        TextView et_text06 = findViewById(R.id.text06);
        et_text06.setText(R.string.z73);
        TextView et_text07 = findViewById(R.id.text07);
        et_text07.setText(R.string.z102);
        TextView et_text08 = findViewById(R.id.text08);
        et_text08.setText(R.string.z37);

        GifImageView giv_framesExercise8 = findViewById(R.id.gif01);
        // An IOException from opening or reading the asset is swallowed, so a missing GIF leaves
        // that view empty and the rest of onCreate still runs; the same holds for each of the
        // eight blocks.
        try {
            giv_framesExercise8.setBytes(IOUtils.toByteArray(getAssets().open("z11.gif")));
            giv_framesExercise8.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise9 = findViewById(R.id.gif02);
        try {
            giv_framesExercise9.setBytes(IOUtils.toByteArray(getAssets().open("z15.gif")));
            giv_framesExercise9.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise10 = findViewById(R.id.gif03);
        try {
            giv_framesExercise10.setBytes(IOUtils.toByteArray(getAssets().open("z78.gif")));
            giv_framesExercise10.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise11 = findViewById(R.id.gif04);
        try {
            giv_framesExercise11.setBytes(IOUtils.toByteArray(getAssets().open("z01.gif")));
            giv_framesExercise11.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise12 = findViewById(R.id.gif05);
        try {
            giv_framesExercise12.setBytes(IOUtils.toByteArray(getAssets().open("z38.gif")));
            giv_framesExercise12.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise13 = findViewById(R.id.gif06);
        try {
            giv_framesExercise13.setBytes(IOUtils.toByteArray(getAssets().open("z73.gif")));
            giv_framesExercise13.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise14 = findViewById(R.id.gif07);
        try {
            giv_framesExercise14.setBytes(IOUtils.toByteArray(getAssets().open("z102.gif")));
            giv_framesExercise14.startAnimation();
        } catch (IOException ignored) {
        }
        GifImageView giv_framesExercise15 = findViewById(R.id.gif08);
        try {
            giv_framesExercise15.setBytes(IOUtils.toByteArray(getAssets().open("z37.gif")));
            giv_framesExercise15.startAnimation();
        } catch (IOException ignored) {
        }

        // Each row's seconds label is the fixed text "20", set here and not taken from the timer.
        TextView et_secs01 = findViewById(R.id.secs01);
        et_secs01.setText("20");
        TextView et_secs02 = findViewById(R.id.secs02);
        et_secs02.setText("20");
        TextView et_secs03 = findViewById(R.id.secs03);
        et_secs03.setText("20");
        TextView et_secs04 = findViewById(R.id.secs04);
        et_secs04.setText("20");
        TextView et_secs05 = findViewById(R.id.secs05);
        et_secs05.setText("20");
        TextView et_secs06 = findViewById(R.id.secs06);
        et_secs06.setText("20");
        TextView et_secs07 = findViewById(R.id.secs07);
        et_secs07.setText("20");
        TextView et_secs08 = findViewById(R.id.secs08);
        et_secs08.setText("20");

        LinearLayout layout1 = findViewById(R.id.layoutEjer01);
        LinearLayout layout2 = findViewById(R.id.layoutEjer02);
        LinearLayout layout3 = findViewById(R.id.layoutEjer03);
        LinearLayout layout4 = findViewById(R.id.layoutEjer04);
        LinearLayout layout5 = findViewById(R.id.layoutEjer05);
        LinearLayout layout6 = findViewById(R.id.layoutEjer06);
        LinearLayout layout7 = findViewById(R.id.layoutEjer07);
        LinearLayout layout8 = findViewById(R.id.layoutEjer08);

        // Resolved once here and captured as final locals by the row listeners, which run later.
        final String titulo01 = getString(R.string.z11);
        final String desc01 = getString(R.string.Desc_z11);
        final String titulo02 = getString(R.string.z15);
        final String desc02 = getString(R.string.Desc_z15);
        final String titulo03 = getString(R.string.z78);
        final String desc03 = getString(R.string.Desc_z78);
        final String titulo04 = getString(R.string.z01);
        final String desc04 = getString(R.string.Desc_z01);
        final String titulo05 = getString(R.string.z38);
        final String desc05 = getString(R.string.Desc_z38);
        final String titulo06 = getString(R.string.z73);
        final String desc06 = getString(R.string.Desc_z73);
        final String titulo07 = getString(R.string.z102);
        final String desc07 = getString(R.string.Desc_z102);
        final String titulo08 = getString(R.string.z37);
        final String desc08 = getString(R.string.Desc_z37);

        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing and canceling before leaving makes the running timer stop on its next
                // tick. Without this, onResume would restart it when the user comes back.
                isPaused=true;
                isCanceled=true;
                // The detail screen gets four extras: title, description, GIF asset name and a
                // video id. The other seven rows differ only in these values.
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo01);
                intent.putExtra("desc", desc01);
                intent.putExtra("gif", "z11.gif");
                intent.putExtra("video", "FgA3zq0ygXE");
                startActivity(intent);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo02);
                intent.putExtra("desc", desc02);
                intent.putExtra("gif", "z15.gif");
                intent.putExtra("video", "SzlE8B9SV6U");
                startActivity(intent);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo03);
                intent.putExtra("desc", desc03);
                intent.putExtra("gif", "z78.gif");
                intent.putExtra("video", "P4JLDGwpY1w");
                startActivity(intent);
            }
        });
        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo04);
                intent.putExtra("desc", desc04);
                intent.putExtra("gif", "z01.gif");
                intent.putExtra("video", "qcRAk5ydfu0");
                startActivity(intent);
            }
        });
        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo05);
                intent.putExtra("desc", desc05);
                intent.putExtra("gif", "z38.gif");
                intent.putExtra("video", "8XToAM3I8YE");
                startActivity(intent);
            }
        });
        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo06);
                intent.putExtra("desc", desc06);
                intent.putExtra("gif", "z73.gif");
                intent.putExtra("video", "CfPpScpPQVc");
                startActivity(intent);
            }
        });
        layout7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo07);
                intent.putExtra("desc", desc07);
                intent.putExtra("gif", "z102.gif");
                intent.putExtra("video", "qWGC6RQJqGk");
                startActivity(intent);
            }
        });
        layout8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                Intent intent = new Intent(Clase6Nivel2Entreno10.this, DetailActivityClases.class);
                intent.putExtra("titulo", titulo08);
                intent.putExtra("desc", desc08);
                intent.putExtra("gif", "z37.gif");
                intent.putExtra("video", "rOmAC7jScvU");
                startActivity(intent);
            }
        });
// PUBLICIDAD
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Needs mBottomBanner assigned on the line above, since setUpBottomBanner uses it
        // directly.
        setUpBottomBanner();
// CRONOMETRO
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        textView2 = findViewById(R.id.timer2);

        textView2.setText(R.string.start);

        ttsManager = new TTSManager();
        // Must be initialised before any button or timer callback calls initQueue on it.
        ttsManager.init(this);

// BOTON cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled makes a running timer stop on its next tick and keeps onPause from
                // arming resumeOnReturn, so the countdown is not restarted; the level screen is
                // then opened.
                isCanceled=true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
            }
        });
// BOTON compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set: onPause then sees it and does not arm resumeOnReturn, so
                // after sharing the countdown stays stopped until Continue is pressed.
                isPaused=true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
// BOTON menu
        ImageView buttonMenu = findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The constructor builds and shows the dialog, and the object is not kept. No flag
                // changes, so a running countdown continues behind the dialog.
                new DialogMenu(Clase6Nivel2Entreno10.this);
            }
        });
// BOTON editar
        ImageView buttonEditar = findViewById(R.id.buttonEditar);
        buttonEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No flag is set here, so onPause cancels a running timer and arms resumeOnReturn,
                // and coming back from settings restarts the countdown from timeRemaining.
                startActivity(new Intent(getApplication(), UserSettingsActivity.class));
            }
        });
// BOTON continuar
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Works whether the countdown is stopped or running; when it is running, start()
                // cancels the current timer before making a new one from the last tick's
                // timeRemaining.
                start();
            }
        });
// BOTON pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap, with default true; the prompt is queued before the flag is
                // set.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources resources = getResources();
                    String text = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // timeRemaining keeps the value of the last tick before this, which is where
                // Continue resumes, and onPause will not arm resumeOnReturn while this flag is
                // set.
                isPaused = true;
            }
        });
        onNewIntent(getIntent());
    }

    /**
     * Latest timer made by start(); it is null until the first start(), which the null checks in
     * start(), onPause and onDestroy allow for.
     */
    private CountDownTimer countDownTimer;
    /** Set when onPause stopped a running countdown, so onResume starts it again. */
    private boolean resumeOnReturn = false;

    /**
     * Clears both flags and starts a new timer from timeRemaining. Any older timer is cancelled
     * first. The "start" prompt is queued right after the timer starts, and only when the "voz"
     * preference is on (default true).
     */
    private void start() {
        // Cleared before the new timer exists; a stale isPaused would make its first tick cancel
        // it at once.
        isPaused = false;
        isCanceled = false;
        // If pause and Continue come within one tick, the old timer never saw the flag; with the
        // flags now cleared it would keep running beside the new one, so it is cancelled here.
        if (countDownTimer != null) countDownTimer.cancel();
        // The second argument is the tick interval in milliseconds.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Example: 7350 ms left shows "7" and progress 73; the label truncates, so
                    // anything under 1000 ms shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    textView2.setText("");
                    progressBar.setProgress((int) (millisUntilFinished / 100));
                    timeRemaining = millisUntilFinished;
                }else{
                    // This path leaves timeRemaining untouched, so it keeps the previous tick's
                    // value for the next start().
                    cancel();
                }
            }

            public void onFinish() {
                // A paused or cancelled session must not advance to the exercise screen, so the
                // whistle, prompt and navigation are skipped.
                if (isPaused || isCanceled) return;
                boolean whistle = sharedPref.getBoolean("pito", true);
                if (whistle) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    Resources resources = getResources();
                    // Queues the name of the exercise in row 1, the same string shown on the first
                    // row.
                    String text = resources.getString(R.string.z11);
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Clase6Nivel2Entreno10.this, MainActivity1.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the transition.
                overridePendingTransition(0, 0);
                // Also closes the activities beneath this one in the task that share its affinity,
                // so going back from the next screen does not land on this list.
                finishAffinity();
            }
        }.start();
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            Resources resources = getResources();
            String text = resources.getString(R.string.start2);
            ttsManager.initQueue(text);
        }
    }

    /**
     * Mirrors the close button: isCanceled stops a running timer on its next tick, and the level
     * screen is opened in place of this one.
     */
    @Override
    public void onBackPressed()
    {
        isCanceled=true;
        finish();
        startActivity(new Intent(this, Clase6ActivityNivel_2.class));
    }

//DIALOG MENU
    @Keep
    @SuppressLint("SetTextI18n")
    public class DialogMenu {
        /**
         * Builds and shows the menu on construction, so callers only create the object. Because it
         * is cancelable, back closes it.
         */
        DialogMenu(final Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, so this order is
            // required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Replaces the window background with a transparent one, so only the layout's own
            // drawing is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_menu);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button BtnPro = dialog.findViewById(R.id.buttonPro);
            Button BtnApps = dialog.findViewById(R.id.buttonOtherApps);

//Close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Both store buttons open a web address through ACTION_VIEW and leave the countdown
            // flags untouched.
            BtnPro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.veldanex.trxworkoutproo"));
                    startActivity(intent);
                }
            });
            BtnApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=8259563491158815907"));
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }
// PUBLICIDAD
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID through addTestDevice; the listener attached
        // afterwards has empty callbacks, so load and close events cause no action.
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

        // Cleared before start() so that a later resume only restarts the countdown if onPause has
        // armed it again.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            start();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        // Only a running countdown, one with both flags clear, is stopped here. Example: opening
        // settings at 6.4 s cancels the timer, sets isPaused and arms resumeOnReturn, and onResume
        // then restarts from 6400. After the pause button, isPaused is already set, so nothing is
        // armed and the countdown stays stopped.
        if (countDownTimer != null && !isPaused && !isCanceled) {
            // Cancelled directly, not through the flag, which would only act on the next tick.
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
        // Close and back only set isCanceled, so the timer object is stopped here when the
        // activity goes away.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
