/*
 * Stand-in for the outside label renderer (a native library, not rebuilt here).
 * It draws only the image elements of the label JSON that NBCanvasImageApiSzwy writes.
 */
package com.niimbot.canvas.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NBCanvasImageApi {

    /**
     * Renders a label on a white page of width x scaleX by height x scaleY pixels, each image in its
     * rectangle shifted by offset {vertical, horizontal} in mm, then turned clockwise by orientation.
     *
     * @return the page, or null when the JSON or an image can't be read
     */
    public static NBCanvasImage nPrintDrawMargin(int orientation, String json, float scaleX, float scaleY, boolean preview,
                                                 float[] margin, float[] offset, int[] color) {
        try {
            JSONObject label = new JSONObject(json);
            Bitmap page = Bitmap.createBitmap(pixels(label.getDouble("width") * scaleX), pixels(label.getDouble("height") * scaleY), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint();
            paint.setFilterBitmap(false);
            JSONArray elements = label.optJSONArray("elements");
            for (int i = 0; elements != null && i < elements.length(); i++) {
                JSONObject element = elements.getJSONObject(i);
                if (!"image".equals(element.optString("type"))) {
                    continue;
                }
                byte[] png = Base64.decode(element.getString("imageData"), Base64.DEFAULT);
                Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
                if (image == null) {
                    return null;
                }
                float left = (float) (element.getDouble("x") + offset[1]) * scaleX;
                float top = (float) (element.getDouble("y") + offset[0]) * scaleY;
                canvas.drawBitmap(image, null, new RectF(left, top, left + (float) element.getDouble("width") * scaleX,
                        top + (float) element.getDouble("height") * scaleY), paint);
            }
            if (orientation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                page = Bitmap.createBitmap(page, 0, 0, page.getWidth(), page.getHeight(), matrix, false);
            }
            NBCanvasImage image = new NBCanvasImage();
            image.width = page.getWidth();
            image.height = page.getHeight();
            int[] argb = new int[image.width * image.height];
            page.getPixels(argb, 0, image.width, 0, 0, image.width, image.height);
            image.data = new byte[argb.length * 4];
            for (int i = 0; i < argb.length; i++) {
                image.data[i * 4] = (byte) (argb[i] >>> 24);
                image.data[i * 4 + 1] = (byte) (argb[i] >> 16);
                image.data[i * 4 + 2] = (byte) (argb[i] >> 8);
                image.data[i * 4 + 3] = (byte) argb[i];
            }
            return image;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Rounds a pixel count up, counting fractions below 1e-10 as exact.
     */
    private static int pixels(double value) {
        return value - Math.floor(value) >= 1.0E-10D ? (int) value + 1 : (int) value;
    }
}
