package me.zentalix.aldiyar.Views;

import android.content.Context;
import android.graphics.Movie;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import me.zentalix.aldiyar.R;

public class GifView extends ImageView {

    Movie movie;

    public GifView(Context context) {
        super(context);

        movie = Movie.decodeStream(context.getResources().openRawResource(R.raw.loading));
    }

    /**
     * From XML, Ion loads the image from an android.resource URI built from the package name and a
     * fixed numeric id.
     */
    public GifView(Context context, AttributeSet attr) {
        super(context, attr);
        Ion.with(this).fitCenter().load("android.resource://" + context.getPackageName() + "/2131099753");
    }
}
