/*
 * Advances the slide show pager by one page with animation, wrapping to the first image after the
 * last, and logs any failure as a warning.
 */
package com.galravo.backup.DispLogic;

import com.galravo.backup.AppData.AppLog;

import java.util.logging.Level;

class SlideShowNextRunnable implements Runnable
{
    final CloudImagesSlideShowActivity activity;
    SlideShowNextRunnable(CloudImagesSlideShowActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            activity.pendingAdvance = false;

            if(activity.pager == null)
                return;
            // With 5 images and page 4 current, the index becomes 5, which wraps to 0.
            int index = activity.pager.getCurrentItem() + 1;
            if(index >= CloudImagesSlideShowActivity.images.size())
                index = 0;
            activity.pager.setCurrentItem(index, true);
        }
        catch(Exception ex)
        {
            AppLog.logWithThrowable(Level.WARNING, "move2Next failed.", ex);
        }
    }
}
