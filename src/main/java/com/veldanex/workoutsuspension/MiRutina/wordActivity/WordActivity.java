/*
 * Reads one exercise from the "spWords" preferences and shows its title, muscle group,
 * description, an animated GIF loaded from the app's assets, and a button that opens the
 * exercise's video on YouTube. Each value is whatever the last tap in a day's list wrote, read
 * once when the screen is created.
 */
package com.veldanex.workoutsuspension.MiRutina.wordActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.veldanex.workoutsuspension.R;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Detail of one exercise of the weekly routine. The day's lists hand the chosen exercise over in
 * the "spWords" preferences ("word", "pos", "gif", "texto", "video"), not in Intent extras.
 */
public class WordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mirutina_activity_word);

        // "word", "pos" and "texto" are passed to setTitle(int) and setText(int), so the lists
        // must store string resource ids, not text.
        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        int word = sp.getInt("word", 0);
        int pos = sp.getInt("pos", 0);
        int texto = sp.getInt("texto", 0);
        String gif = sp.getString("gif", "");
        // Final because the click listener captures it and only uses it when the button is
        // pressed.
        final String video = sp.getString("video", "");

        setTitle(word);

        TextView titulo = (TextView) findViewById(R.id.mirutina_titulo);
        titulo.setText(word);

        TextView grupo = (TextView) findViewById(R.id.mirutina_grupo);
        grupo.setText(pos);

        TextView descripcion = (TextView) findViewById(R.id.mirutina_texto);
        descripcion.setText(texto);

        GifImageView gifImageView = (GifImageView) findViewById(R.id.mirutina_gif);
        // gif is a path inside the app's assets. Try-with-resources closes the stream. If the file
        // can't be opened or read, the screen still opens, just without the animation.
        try (InputStream gifStream = getAssets().open(gif)) {
            byte[] bytes = IOUtils.toByteArray(gifStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        Button verVideo = (Button) findViewById(R.id.mirutina_video);
        verVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value becomes the v= query value of the watch URL. ACTION_VIEW lets
                // the system choose the YouTube app or a browser.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=" + video)));
            }
        });
    }
}
