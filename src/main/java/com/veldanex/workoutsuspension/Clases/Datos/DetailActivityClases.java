/*
 * Builds an exercise detail screen entirely from its Intent extras, loading the GIF from assets
 * and linking a button to the exercise video.
 */
package com.veldanex.workoutsuspension.Clases.Datos;

import android.content.Intent;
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
 * One exercise: its name, description, animated GIF, and a button that opens its video.
 * Extras: "titulo", "desc", "gif" (asset name), "video" (video id).
 */
public class DetailActivityClases extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_clases);

        Intent intent = getIntent();
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(intent.getStringExtra("titulo"));
        TextView desc = (TextView) findViewById(R.id.desc);
        desc.setText(intent.getStringExtra("desc"));

        GifImageView gif = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // An IOException or NullPointerException while loading the GIF is swallowed. The GIF
            // view stays blank while the title, description and video button still work.
            InputStream stream = getAssets().open(intent.getStringExtra("gif"));
            gif.setBytes(IOUtils.toByteArray(stream));
            gif.startAnimation();
        } catch (IOException | NullPointerException e) {
        }

        // The id is read once and captured by the listener. The button appends it to the YouTube
        // watch URL and hands that to any app that can show it.
        final String video = intent.getStringExtra("video");
        Button buttonVideo = (Button) findViewById(R.id.buttonVideo);
        buttonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + video)));
            }
        });
    }
}
