/*
 * Stand-in for the outside label renderer's label builder (a native library, not rebuilt here).
 * It writes the label JSON that NBCanvasImageApi reads: sizes in mm, image elements only.
 */
package com.niimbot.canvas.image;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class NBCanvasImageApiSzwy {
    private static JSONObject label;

    /**
     * Starts a label of the given size in mm.
     */
    public static void InitDrawingBoard(float widthMm, float heightMm, int rotate, String[] fonts) {
        try {
            label = new JSONObject().put("width", widthMm).put("height", heightMm).put("elements", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Adds an image element: a Base64 PNG placed at x, y with width w and height h, all in mm.
     */
    public static void DrawLableImage(String base64, float x, float y, float w, float h, int rotate, int type, float threshold) {
        try {
            label.getJSONArray("elements").put(new JSONObject().put("type", "image").put("imageData", base64)
                    .put("x", x).put("y", y).put("width", w).put("height", h));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the label's JSON as UTF-8 bytes
     */
    public static byte[] GenerateLableJson() {
        return label.toString().getBytes(StandardCharsets.UTF_8);
    }
}
