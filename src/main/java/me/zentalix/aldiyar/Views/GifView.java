package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import java.io.IOException;
import java.io.InputStream;

import me.zentalix.aldiyar.R;

public class GifView extends ImageView {

    Movie movie;

    public GifView(Context context) {
        super(context);

        InputStream stream = context.getResources().openRawResource(R.raw.loading);
        movie = Movie.decodeStream(stream);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * From XML, Ion loads the image from an android.resource URI built from the package name and
     * the loading resource's id.
     */
    public GifView(Context context, AttributeSet attr) {
        super(context, attr);
        Ion.with(this).fitCenter().load("android.resource://" + context.getPackageName() + "/" + R.raw.loading);
    }
}
