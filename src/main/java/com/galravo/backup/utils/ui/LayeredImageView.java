package com.galravo.backup.utils.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;

public class LayeredImageView extends ImageView
{
    ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
    int frameIndex = 0;

    public LayeredImageView(Context context) {
        super(context);
    }

    public LayeredImageView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public LayeredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * null clears the frames and the image. An empty array changes nothing. A single bitmap is
     * shown without animation. null and a single bitmap both stop a running cross-fade.
     */
    public void setImagesBitmaps(Bitmap[] bitmaps)
    {
    	if(bitmaps == null){
    		setAnimation(null);
    		frames.clear();
    		setImageBitmap(null);
    		return;
    	}
        if(bitmaps.length > 1)
        {

            frames.clear();

            for(int i = 0; i < bitmaps.length;i++)
            {
                frames.add(bitmaps[i]);
            }

            startCrossFade();

        }
        else if(bitmaps.length == 1)
        {
            setAnimation(null);
            setImageBitmap(bitmaps[0]);
        }
    }

    /**
     * Starts a loop of 2-second fades that runs until setImagesBitmaps stops it. The out and in
     * listeners hand off to each other.
     */
    private void startCrossFade()
    {
        // Frame 0 is shown first, and the fade-out runs on it.
        setImageBitmap(frames.get(0));

        final Animation out = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);
        final Animation in = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);

        in.setDuration(2000);
        out.setDuration(2000);

        // setup callback when fadeout ended

        out.setAnimationListener(new CrossFadeListener(this, in,out));

        // start fade out

        startAnimation(out);

    }
}
