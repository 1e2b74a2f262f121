/*
 * Counts down a user-entered number of minutes on screen as hh:mm:ss, updated each second, and at
 * zero posts a notification, plays a sound, vibrates and shows a toast. The Start button toggles:
 * it creates and starts a CountDownTimer when none exists and cancels it otherwise, while Reset
 * cancels and restores both labels. The timer and the views it writes to live in static fields, so
 * a countdown keeps going after the screen closes and a later screen picks it up; a null timer
 * means nothing is running. A bottom banner ad follows the activity lifecycle, and a menu offers
 * sharing, store pages and going back.
 */
package com.veldanex.workoutsuspension.Tools.Cardio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.R;

import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for both buttons and tells them apart by view id in onClick.
 */
public class CardioActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String DEVICE_ID = "946BFE33D8DB70B5DC913567BC2473F3";

    /**
     * Null means idle; startTimer sets it, and stopCountdown and onFinish clear it, so Start,
     * Reset and onCreate all decide their behaviour from this one field.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Static, so the timer's callbacks write to the views assigned by whichever instance last ran
     * onCreate, not necessarily the one that started the countdown.
     */
    private static TextView countdownTimerText;
    private static Button startTimer, resetTimer;
    private static EditText  minutes;
    private Toolbar toolbar;
    private AdView mBottomBanner;
    /**
     * A fixed id makes each finished countdown replace the previous alert instead of adding
     * another.
     */
    private static final int NOTIF_ALERTA_ID = 1;
    /**
     * Built from a raw resource in onCreate and started once per finished countdown.
     */
    private MediaPlayer pito;
    Vibrator vibrator;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardio);
        pito = MediaPlayer.create(this, R.raw.pito);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Prepare and show bottom banner view.
        setUpBottomBanner();


        vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected, which
        // closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cronometro);

        countdownTimerText = findViewById(R.id.countdownText);
        minutes = findViewById(R.id.enterMinutes);
        startTimer = findViewById(R.id.startTimer);
        resetTimer = findViewById(R.id.resetTimer);
        // The timer is static and outlives this screen, so a new screen says stop while it runs.
        if (countDownTimer != null) startTimer.setText(getString(R.string.stop_timer));



        setListeners();
    }

    private void setListeners() {
        startTimer.setOnClickListener(this);
        resetTimer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTimer:
                // Start doubles as Stop: with a timer already running, the same button cancels it.
                if (countDownTimer == null) {
                    String mins = minutes.getText().toString();

                    // Only an empty field is caught here; text that is not a whole number makes
                    // Integer.parseInt throw.
                    if (mins.equals("") || mins.length() <= 0) {
                        Toast.makeText(this, "Please enter no. of Minutes.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // Converts minutes to milliseconds, e.g. 5 gives 5 * 60 * 1000 = 300000;
                        // the product is an int, so 35792 minutes or more overflows to a negative
                        // duration.
                        int noOfMinutes = Integer.parseInt(mins) * 60 * 1000;
                        startTimer(noOfMinutes);
                        startTimer.setText(getString(R.string.stop_timer));
                    }
                } else {
                    stopCountdown();
                    startTimer.setText(getString(R.string.start_timer));
                }
                break;
            case R.id.resetTimer:
                // Works whether or not a countdown is running, since stopCountdown does nothing
                // when no timer exists.
                stopCountdown();
                startTimer.setText(getString(R.string.start_timer));
                countdownTimerText.setText(getString(R.string.timer));
                break;

            default:
                break;
        }
    }

    /**
     * Cancels first so no further onTick or onFinish arrives, then clears the field so the next
     * Start builds a new timer.
     */
    private void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void startTimer(int noOfMinutes) {
        // Runs for the given milliseconds with onTick every 1000 ms; start() returns the same
        // timer, which is what gets stored.
        countDownTimer = new CountDownTimer(noOfMinutes, 1000) {
            String Title;
            String Text;

            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into whole hours, leftover minutes and leftover
                // seconds, e.g. 3725000 ms gives 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5
                // seconds, shown as "01:02:05".
                String hms = String.format(
                        "%02d:%02d:%02d",
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                                .toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                                - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                .toMinutes(millisUntilFinished)));
                countdownTimerText.setText(hms);
            }

            public void onFinish() {

                // Title and Text are assigned inside the builder calls, so they hold the app name
                // and the time-up message after this runs.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(CardioActivity.this)
                                .setSmallIcon(R.drawable.logo)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.logo))
                                .setContentTitle(Title = getResources()
                                        .getString(R.string.app_name))
                                .setContentText(Text = getResources()
                                        .getString(R.string.tiempoTerminado))
                                .setContentInfo("")
                                .setTicker("Alert!");


                // Tapping the notification opens this activity again, with request code 0 and no
                // flags.
                Intent notIntent = new Intent(CardioActivity.this, CardioActivity.class);
                PendingIntent pendingNotIntent = PendingIntent.getActivity(
                        CardioActivity.this, 0,  notIntent, 0);

                builder.setContentIntent(pendingNotIntent);

                NotificationManager notManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                notManager.notify(NOTIF_ALERTA_ID, builder.build());
                pito.start();
                // Vibrates for 1000 ms alongside the sound started just above.
                vibrator.vibrate(1000);


                Toast.makeText(CardioActivity.this, R.string.tiempoTerminado,
                        Toast.LENGTH_LONG).show();
                countdownTimerText.setText(R.string.tiempoTerminado);
                // Clearing the timer is what lets the next Start press begin a new countdown
                // instead of treating it as Stop.
                countDownTimer = null;
                startTimer.setText(getString(R.string.start_timer));
            }
        }.start();
    }

    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the request before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both overrides only call the parent, so loading and closing add no behaviour here.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * Resume, pause and destroy are each forwarded to the banner so it follows this activity's
     * lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Inflates menu_share; returning true makes the menu show.
     */
    @Override

    // Esto es para el Menú:

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Sharing returns true at once, so no later check runs for it.
        if (id == R.id.action_share) {
            {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.workoutsuspension");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
                return true;
            }
        }
        // This branch and the next open a store page but don't return, so control goes on to the
        // home check and then the parent's handler.
        if (id == R.id.action_versiongold) {
            {
                Intent marketintent = new Intent(Intent.ACTION_VIEW);
                marketintent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.trxworkoutproo"));

                startActivity(marketintent);

            }
        }
        if (id == R.id.otrasapps) {
            {
                Intent marketintent = new Intent(Intent.ACTION_VIEW);
                marketintent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));

                startActivity(marketintent);
            }
        }
        // The toolbar's up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            CardioActivity.this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
