/*
 * Stand-in for the card recognition service (lib.container.ApiService.postCard): no text is read
 * from the photo here; the answer gives the facts of the posted image itself (format, width,
 * height, byte size, MD5), so the same photo always gets the same answer.
 */
package com.jaldevo.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

public class CardRoutes implements BackendServer.Routes {
    /** POST {"image": base64 JPEG}: {status:200, msg, data:{format, width, height, size, md5}}. */
    public static final String CARD = "/v3/ocr/card";

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        if (!path.equals(CARD) || !exchange.getRequestMethod().equals("POST")) {
            return false;
        }
        JsonObject answer = new JsonObject();
        byte[] image = null;
        try {
            JsonObject body = JsonParser.parseString(BackendServer.body(exchange)).getAsJsonObject();
            image = Base64.getMimeDecoder().decode(body.get("image").getAsString());
        } catch (RuntimeException e) {
            // no body, no "image", or not base64: answered below as unreadable
        }
        BufferedImage picture = image == null || image.length == 0 ? null
                : ImageIO.read(new ByteArrayInputStream(image));
        if (picture == null) {
            answer.addProperty("status", 400);
            answer.addProperty("msg", "图片无法识别");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("format", image[0] == (byte) 0xFF && image[1] == (byte) 0xD8 ? "jpeg" : "other");
            data.addProperty("width", picture.getWidth());
            data.addProperty("height", picture.getHeight());
            data.addProperty("size", image.length);
            data.addProperty("md5", BackendServer.md5(image));
            answer.addProperty("status", 200);
            answer.addProperty("msg", "识别成功");
            answer.add("data", data);
        }
        BackendServer.json(exchange, answer);
        return true;
    }
}
