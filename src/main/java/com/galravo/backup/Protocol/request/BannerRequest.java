/*
 * Fetches a banner image sized for the screen. The constructor fixes the width and a 50dp height
 * in pixels, and onPrepare sends both with a single retry. onResponse decodes the optional link
 * header and the body bitmap, which callers then read through getBitmap and getBannerUrl.
 */
package com.galravo.backup.Protocol.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.config.HttpRequest;
import com.galravo.backup.utils.Base64Codec;

import java.io.InputStream;
import java.util.logging.Level;

public class BannerRequest extends AsyncRequest {
    private final String statusHeader = "X-Status";
    private final String urlHeader = "X-URL";
    private String bannerUrl = null;
    private Bitmap bannerBitmap = null;
    private final int defaultDp = 50;
    private  int width;
    private  int height;

    public BannerRequest(Context context, RequestListener listener, int width){
        super("mobile/banner.aspx", listener);
        this.width = width;
        // Converts 50dp to pixels with the display density, so on a density of 2.0 the height sent
        // is 100.
        this.height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, defaultDp, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void onPrepare(HttpRequest d1){
        d1.setMaxRetries(1);
        d1.addParam("width", String.valueOf(this.width));
        d1.addParam("height", String.valueOf(this.height));
    }

    @Override
    public void onResponse(HttpRequest d1) throws Exception{
        // A missing X-Status header is null and so does not equal "0"; only an explicit "0" skips
        // parsing and leaves both results null.
        if (!"0".equals(d1.getHeader(statusHeader)))
            try {
                String linkHeader = d1.getHeader(urlHeader);
                // An empty or missing X-URL gives a null link; otherwise the header is
                // Base64-decoded and read as UTF-8 text.
                bannerUrl = TextUtils.isEmpty(linkHeader)
                        ? null
                        : new String(Base64Codec.decode(linkHeader.toCharArray()), "UTF-8");
                bannerBitmap = BitmapFactory.decodeByteArray(d1.getResponseBody(), 0, d1.getResponseBody().length);
            } catch (Exception e) {
                AppLog.logMessage(Level.WARNING, "Unable to decode banner stream");
                throw e;
            }
    }

    @Override
    public void onStream(HttpRequest d1, InputStream inputStream) throws Exception{
    }

    @Override
    public boolean getStatus(){
        return false;
    }

    public Bitmap getBitmap() {
        return bannerBitmap;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
