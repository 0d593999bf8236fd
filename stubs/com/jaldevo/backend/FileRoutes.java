/*
 * Stand-in endpoints for the H5 container's file helpers (lib/container/file): the EFS upload
 * (UploadHelperDist.upload(activity, appPath, file, handler)), an upload to a URL the page gives
 * (UploadHelperDist.upload(activity, destUrl, apikey, file, params, handler)) and the file
 * download (DownloadTaroDistHelper / DownloadHelper). Uploaded files are kept per server and
 * served back by the download path; other names get content made from the name.
 */
package com.jaldevo.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public class FileRoutes implements BackendServer.Routes {
    /** POST multipart appPath, filename, file (CommonConstants.BASE_URL_OTHER + WEB_URL_CONTEXTPATH + this). */
    public static final String EFS_UPLOAD = "/tng-boot/md/efs/v3/common/efs/upload";
    /** POST multipart apiKey, filename, file and the page's params: the upload URL a page can give. */
    public static final String UPLOAD = "/file/upload";
    /** GET /file/download/NAME: the file, with NAME in Content-Disposition. */
    public static final String DOWNLOAD = "/file/download/";

    /** Per server: uploaded files by name. */
    private final Map<BackendServer, Map<String, byte[]>> files = new WeakHashMap<>();

    @Override
    public boolean handle(BackendServer server, HttpExchange exchange, String path, Map<String, String> query)
            throws IOException {
        String method = exchange.getRequestMethod();
        if ((path.equals(EFS_UPLOAD) || path.equals(UPLOAD)) && method.equals("POST")) {
            upload(server, exchange, path.equals(EFS_UPLOAD));
        } else if (path.startsWith(DOWNLOAD) && path.length() > DOWNLOAD.length() && method.equals("GET")) {
            download(server, exchange, path.substring(DOWNLOAD.length()));
        } else {
            return false;
        }
        return true;
    }

    /**
     * {status:200, msg, data:{fileName, fileUrl, fileSize, ...}}: the EFS upload adds appPath, the
     * given-URL upload echoes the other form fields. No file part: 400 {error}.
     */
    private void upload(BackendServer server, HttpExchange exchange, boolean efs) throws IOException {
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> parts = multipart(exchange, fields);
        String name = fields.get("file");
        byte[] content = parts.get("file");
        if (content == null || name == null || name.isEmpty() || name.contains("/")) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "缺少上传文件");
            BackendServer.send(exchange, 400, "application/json",
                    error.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (files) {
            files.computeIfAbsent(server, s -> new HashMap<>()).put(name, content);
        }
        JsonObject data = new JsonObject();
        if (efs) {
            data.addProperty("appPath", fields.get("appPath"));
        } else {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (!field.getKey().equals("file")) {
                    data.addProperty(field.getKey(), field.getValue());
                }
            }
        }
        data.addProperty("fileName", name);
        data.addProperty("fileUrl", server.url(DOWNLOAD + URLEncoder.encode(name, "UTF-8").replace("+", "%20")));
        data.addProperty("fileSize", content.length);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "上传成功");
        answer.add("data", data);
        BackendServer.json(exchange, answer);
    }

    /** An uploaded file of that name, else an image (png/jpg/jpeg/bmp) or a text naming it. */
    private void download(BackendServer server, HttpExchange exchange, String name) throws IOException {
        byte[] content;
        synchronized (files) {
            Map<String, byte[]> own = files.get(server);
            content = own == null ? null : own.get(name);
        }
        if (content == null) {
            content = madeFor(name);
        }
        String type = URLConnection.guessContentTypeFromName(name);
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\""
                + name.replaceAll("[^\\x20-\\x7E]|\"", "_") + "\"; filename*=UTF-8''"
                + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        BackendServer.send(exchange, 200, type == null ? "application/octet-stream" : type, content);
    }

    private static byte[] madeFor(String name) throws IOException {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (ext.equals("jpeg")) {
            ext = "jpg";
        }
        if (ext.equals("png") || ext.equals("jpg") || ext.equals("bmp")) {
            BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() & 0xFFFFFF;
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, ext, bytes);
            return bytes.toByteArray();
        }
        return ("文件 " + name + "\n").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Parses a multipart/form-data body: file parts go into the returned map (by field name) and
     * their file name into fields under the same name; text parts go into fields.
     */
    static Map<String, byte[]> multipart(HttpExchange exchange, Map<String, String> fields) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps every byte to one char, so the parts can be cut as text and turned back.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = new String(part.substring(0, split).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            String field = param(headers, "name");
            String fileName = param(headers, "filename");
            if (field == null) {
                continue;
            }
            if (fileName != null) {
                parts.put(field, bytes);
                fields.put(field, fileName);
            } else {
                fields.put(field, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return parts;
    }

    /** A quoted parameter of the Content-Disposition header, e.g. name="file". */
    private static String param(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            marker = ";" + key + "=\"";
            start = headers.indexOf(marker);
        }
        if (start < 0) {
            return null;
        }
        start += marker.length();
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }
}
