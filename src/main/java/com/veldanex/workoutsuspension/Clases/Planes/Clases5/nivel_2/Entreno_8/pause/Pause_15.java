/*
 * Runs the rest countdown before the next exercise: it shows the upcoming exercise with its GIF,
 * counts down 30 seconds on a text and a progress bar, then whistles, speaks the exercise name and
 * opens MainActivity15. Each pause source (pause icon, info icon, detail panel, share, close icon,
 * back key) stops the GIF and sets isPaused. The running timer cancels itself on its next tick,
 * and timeRemaining keeps the last value seen. Continue builds a new timer from timeRemaining.
 * Left and right skip the wait, going to MainActivity7 or MainActivity15 after setting both flags,
 * so the timer cannot navigate as well.
 */
package com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.veldanex.workoutsuspension.Clases.Clases.SoundPool;
import com.veldanex.workoutsuspension.Clases.Clases.helper.CountDownTimer;
import com.veldanex.workoutsuspension.Clases.Clases.helper.TTSManager;
import com.veldanex.workoutsuspension.Clases.Datos.DetailActivityClases;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.Clase5Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.DialogInfoClases5Nivel2Entreno8;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.workouts.MainActivity15;
import com.veldanex.workoutsuspension.Clases.Planes.Clases5.nivel_2.Entreno_8.workouts.MainActivity7;
import com.veldanex.workoutsuspension.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {

        /**
         * These fields hold the name, description, GIF asset and video id of the exercise after
         * this rest; the last three are passed unchanged to the detail screen.
         */
        String ejercicioName;
        String ejercicioDesc;
        String ejercicioGif;
        String ejercicioVideo;
        /**
         * This name is spoken when the left arrow goes back to the previous exercise.
         */
        String ejercicio0Name;
        private GifImageView gifImageView;

        //ad
        private AdView mBottomBanner;

        /**
         * This value is passed to addTestDevice when the banner request is built.
         */
        public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

        //countdown
        private SharedPreferences sharedPref;
        private ProgressBar progressBar;
        private TextView textView;
        /**
         * Rest length in seconds. Both the start time (duration * 1000 ms) and the progress
         * divisor (duration * 10) are derived from it.
         */
        private int duration;
        private TTSManager ttsManager=null;
        /**
         * The running timer checks these flags on every tick and cancels itself when either is set.
         * This is the only way a pause or a navigation stops it.
         */
        private boolean isPaused = false;
        /**
         * Only the newest timer is kept here: Continue cancels the old one before replacing it,
         * and onDestroy cancels whichever one is stored.
         */
        private CountDownTimer countDownTimer;
        /**
         * Only paths that leave this screen set this flag, so an onFinish that is still pending
         * does not also start MainActivity15.
         */
        private boolean isCanceled = false;
        /**
         * Milliseconds left at the last active tick, starting at 0. Continue restarts from this
         * value, so pausing before any tick has run gives the new timer a length of 0.
         */
        private long timeRemaining = 0;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Locking to portrait means rotating the device does not recreate the activity and
            // start a second countdown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            setContentView(R.layout.activity_clase_ejercicio);

            final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

            buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the info pop-up pauses the countdown, and closing the pop-up does
                    // not resume it; only Continue does.
                    gifImageView.stopAnimation();
                    isPaused=true;
                    new DialogInfoClases5Nivel2Entreno8(Pause_15.this);

                }
            });

            // The previous exercise is z102 and the upcoming one is z37, matching rows seven and
            // eight of the info dialog.
            ejercicio0Name = getResources().getString(R.string.z102);
            ejercicioName = getResources().getString(R.string.z37);
            ejercicioDesc = getResources().getString(R.string.Desc_z37);
            ejercicioGif = "z37.gif";
            ejercicioVideo="rOmAC7jScvU";

            TextView title = (TextView) findViewById(R.id.titulo);
            title.setText(ejercicioName);

            gifImageView = (GifImageView) findViewById(R.id.gifImageView);
            // A missing or unreadable asset leaves the view without a GIF, and the rest of
            // onCreate still runs.
            try {
                InputStream inputStream = getAssets().open(ejercicioGif);
                byte[] bytes = IOUtils.toByteArray(inputStream);
                gifImageView.setBytes(bytes);
                gifImageView.startAnimation();
            } catch (IOException ex) {
            }

            ImageView view = (ImageView) findViewById(R.id.ejer8);
            view.setImageResource(R.drawable.ic_ejercicios);

            // SRC_IN keeps the shape of the eighth step icon and fills it with colorRojo; icons
            // nine to fifteen are hidden further down because this session has eight.
            view.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

            ImageView i = (ImageView) findViewById(R.id.image);
            i.setImageResource(R.drawable.clases_05);

            LinearLayout layout = (LinearLayout) findViewById(R.id.info);
            final String tituloEjercicio=ejercicioName;
            final String descEjercicio=ejercicioDesc;
            final String gifEjercicio=ejercicioGif;
            final String videoEjercicio=ejercicioVideo;
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the detail screen pauses this countdown; when the user comes back it
                    // stays paused until Continue is pressed.
                    gifImageView.stopAnimation();
                    isPaused=true;
                    Intent intent=new Intent(Pause_15.this, DetailActivityClases.class);
                    intent.putExtra("titulo",tituloEjercicio);
                    intent.putExtra("desc", descEjercicio);
                    intent.putExtra("gif",gifEjercicio);
                    intent.putExtra("video",videoEjercicio);
                    startActivity(intent);

                }
            });
            ((ImageView) findViewById(R.id.ejer9)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer10)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);



            // ad
            mBottomBanner = findViewById(R.id.av_bottom_banner);
            // The banner loads as soon as it is found; onResume, onPause and onDestroy pass
            // lifecycle calls on to it.
            setUpBottomBanner();

            //countdown
            //Texto de pausa
            TextView textTituloPausa = (TextView) findViewById(R.id.textPausa);
            textTituloPausa.setText(R.string.preparate);

            //Sonido y voz
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Parsing the literal gives 30, so the rest lasts 30 seconds.
            duration = Integer.parseInt("30");

            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The bar is turned 180 degrees so it empties from the opposite end as progress drops
            // from 100 to 0.
            progressBar.setRotation(180);
            textView = (TextView) findViewById(R.id.timer);

            // voz
            ttsManager = new TTSManager();
            // The speech manager is set up before the timer starts because onFinish and the
            // buttons queue speech through it.
            ttsManager.init(Pause_15.this);

            //countdown
            long time = duration * 1000;
            // The first timer starts at 30 * 1000 = 30000 ms, with 100 as its tick step.
            countDownTimer = new CountDownTimer(time, 100) {
                public void onTick(long millisUntilFinished) {
                    // A flag is only noticed here, so the timer stops at its next tick after a
                    // flag is set, and timeRemaining keeps its last value.
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Progress is a percentage. With duration 30 the divisor is 300, so 30000
                        // ms gives 100, 15000 ms gives 50 and 299 ms gives 0. The text shows whole
                        // seconds, so 29950 ms shows 29.
                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    } else {
                        cancel();
                    }
                }
                public void onFinish() {
                    // This check stops a finish that arrives after a pause or a navigation from
                    // opening MainActivity15 a second time.
                    if (isPaused || isCanceled) return;
                    //sonido silbato
                    if (sharedPref.getBoolean("pito", true))
                        SoundPool.playWhistle(getApplicationContext());

                    //voz comienza ese ejercicio
                    if (sharedPref.getBoolean("voz", true)) {
                        // The exercise about to start is announced; like "pito" above, "voz" is
                        // treated as true when it is not set.
                        String ejerName = ejercicioName;
                        ttsManager.initQueue(ejerName);
                    }
                    progressBar.setProgress(0);
                    Intent nextEjer = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(nextEjer);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, so pressing back in MainActivity15 does not return to
                    // this rest screen.
                    finishAffinity();
                }
            }.start();

            //Cerrar
            ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The close icon opens the exit prompt and pauses; staying by way of the
                    // prompt's buttons leaves the countdown paused.
                    new DialogCerrarRutina(Pause_15.this);
                    gifImageView.stopAnimation();
                    isPaused = true;
                }
            });

            //Compartir
            ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
            buttonShare.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;
                    // Sharing pauses the countdown before the chooser opens, so it has to be
                    // resumed with Continue afterwards.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.veldanex.workoutsuspension");
                    startActivity(Intent.createChooser(shareIntent, "Share with"));
                }
            });


            //Continuar
            ImageView buttongo = (ImageView) findViewById(R.id.continuar);
            buttongo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!isPaused) return;
                    //voz
                    if (sharedPref.getBoolean("voz", true)) {
                        String weiter = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(weiter);
                    }
                    // Continue does nothing while the countdown runs, so only one timer counts down.
                    gifImageView.startAnimation();
                    isPaused = false;
                    isCanceled = false;
                    // The timer restarts from the last recorded milliseconds. Pausing at 12400 ms
                    // gives a 12400 ms timer, and because the divisor is still duration * 10, the
                    // bar continues from 41.
                    long time = timeRemaining;

                    if (countDownTimer != null) {
                        // The old timer has usually cancelled itself already; cancelling it again
                        // makes sure only the new one can tick.
                        countDownTimer.cancel();
                    }
                    // This body repeats the first timer's tick and finish logic, so a change to
                    // one must be copied to the other.
                    countDownTimer = new CountDownTimer(time, 100) {
                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf(millisUntilFinished / 1000));
                                int progress = (int) (millisUntilFinished / (duration*10));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;

                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            if (isPaused || isCanceled) return;
                            if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                            // voz comienza ese ejercicio
                            if (sharedPref.getBoolean("voz", true)) {
                                String ejerName = ejercicioName;
                                ttsManager.initQueue(ejerName);
                            }
                            progressBar.setProgress(0);
                            Intent nextEjer = new Intent(Pause_15.this, MainActivity15.class);
                            startActivity(nextEjer);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }.start();

                }
            });

            //Pausa

            ImageView pausa = (ImageView) findViewById(R.id.pausa);
            pausa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Pause only sets the flag and speaks; the countdown stops at its next tick.
                    gifImageView.stopAnimation();
                    isPaused=true;
                    //voz El ejercicio está pausado
                    if (sharedPref.getBoolean("voz", true)) {
                        String pause = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(pause);
                    }
                }
            });

            //Left
            ImageView left = (ImageView) findViewById(R.id.left);

            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting both flags stops the running timer and makes a late onFinish return
                    // early, so only this navigation happens.
                    isPaused=true;
                    isCanceled=true;
                    //voz comienza ese ejercicio
                    if (sharedPref.getBoolean("voz", true)){
                        // The left arrow announces the previous exercise and opens it in
                        // MainActivity7.
                        String text = ejercicio0Name;
                        ttsManager.initQueue(text);}
                    Intent intent = new Intent(Pause_15.this, MainActivity7.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finish() closes only this activity, unlike the finishAffinity call in
                    // onFinish.
                    finish();
                }
            });

            // Right

            ImageView next = (ImageView) findViewById(R.id.right);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isPaused=true;
                    isCanceled=true;
                    //voz comienza ese ejercicio
                    if (sharedPref.getBoolean("voz", true)) {
                        // The right arrow skips the remaining rest and goes to the same next
                        // screen that onFinish opens.
                        String eje= ejercicioName;
                        ttsManager.initQueue(eje);
                    }
                    Intent nextEjer = new Intent(Pause_15.this, MainActivity15.class);
                    startActivity(nextEjer);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            // The GIF restarts whenever the activity becomes visible, whatever the pause state;
            // the countdown is not changed here.
            gifImageView.startAnimation();
        }

        @Override
        protected void onStop() {
            super.onStop();
            // Only the GIF stops here. No flag is set, so the countdown is not paused.
            gifImageView.stopAnimation();

        }

        @Override
        public void onBackPressed() {
            // Back opens the same exit prompt as the close icon instead of leaving directly.
            new DialogCerrarRutina(Pause_15.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }

        //popup cerrar rutina
        private class DialogCerrarRutina {
            /**
             * The exit prompt is built and shown in the constructor. It is an inner class so its
             * buttons can set isCanceled and finish this activity.
             */
            private DialogCerrarRutina(Context context) {

                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

                ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                // Salir sets isCanceled before finishing, so a pending timer finish returns early,
                // and then opens the session screen Clase5Nivel2Entreno8.
                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isCanceled=true;
                        dialog.dismiss();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Clase5Nivel2Entreno8.class));

                    }
                });


                // Continuar only closes the prompt; the countdown stays paused until the
                // activity's own Continue button is pressed.
                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        dialog.dismiss();

                    }
                });

                dialog.show();
            }
        }

        //ad
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);

            // Both callbacks are empty, so ad events change nothing on this screen.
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
        }

        @Override
        public void onPause() {
            super.onPause();

            if (mBottomBanner != null) {
                mBottomBanner.pause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Cancelling here stops a running timer from reaching onFinish and opening
            // MainActivity15 after this activity is gone.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }

            if (mBottomBanner != null) {
                mBottomBanner.destroy();
            }
        }
    }
