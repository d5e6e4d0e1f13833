// Stand-in for the Google Drive v3 REST service, as called by the real Drive client library
// through DriveServiceHelper: a small local HTTP server that keeps the files on disk (one file per
// Drive file, plus index.json with their metadata) and answers files list, resumable upload,
// get (metadata and media) and delete in the Drive v3 JSON shape. The app reaches it through the
// system property "doghealth.drive.url"; the folder comes from "doghealth.drive.dir".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class DriveServer extends LocalServer {

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:(\\d+)-(\\d+)|\\*)/(\\d+|\\*)");

    private final File dir;
    private final File index;
    // file id -> file resource, in creation order
    private final Map<String, JsonObject> files = new LinkedHashMap<String, JsonObject>();
    // upload_id -> resumable upload in progress
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();

    /**
     * A resumable session: the metadata sent with the POST, and the bytes received so far, kept
     * in a file of the folder.
     */
    private static class Upload {
        JsonObject metadata;
        String mimeType;
        File content;
        long received;
    }

    private DriveServer(int port) throws IOException {
        super(port);
        String path = System.getProperty("doghealth.drive.dir");
        dir = path != null ? new File(path) : Files.createTempDirectory("drive-standin").toFile();
        dir.mkdirs();
        index = new File(dir, "index.json");
        if (index.exists()) {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                files.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
            }
        }
        server.createContext(FILES, this::files);
        server.createContext(UPLOAD, this::upload);
        server.start();
    }

    public static DriveServer start(int port) throws IOException {
        return new DriveServer(port);
    }

    /**
     * GET /drive/v3/files (list), GET /drive/v3/files/{id} (metadata, or the content with
     * alt=media), DELETE /drive/v3/files/{id}.
     */
    private void files(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String id = exchange.getRequestURI().getPath().substring(FILES.length()).replaceFirst("^/", "");
        String method = exchange.getRequestMethod();
        exchange.getRequestBody().close();

        // Unlike Drive v3, the list ignores q, orderBy, fields and pageToken and never sends
        // nextPageToken, so it gives only the first pageSize matching files.
        if (method.equals("GET") && id.isEmpty()) {
            // a file in the app data folder lives in the space "appDataFolder", the others in "drive"
            List<String> spaces = Arrays.asList(params.getOrDefault("spaces", "drive").split(","));
            int pageSize = Integer.parseInt(params.getOrDefault("pageSize", "100"));
            JsonArray list = new JsonArray();
            for (JsonObject file : files.values()) {
                boolean appData = file.has("parents") && file.getAsJsonArray("parents").contains(new JsonPrimitive("appDataFolder"));
                if (list.size() < pageSize && spaces.contains(appData ? "appDataFolder" : "drive")) {
                    list.add(file);
                }
            }
            JsonObject response = new JsonObject();
            response.addProperty("kind", "drive#fileList");
            response.add("files", list);
            sendJson(exchange, 200, response);
        } else if (!files.containsKey(id)) {
            sendError(exchange, 404, "File not found: " + id + ".");
        } else if (method.equals("GET") && "media".equals(params.get("alt"))) {
            File content = new File(dir, id);
            exchange.getResponseHeaders().set("Content-Type", files.get(id).get("mimeType").getAsString());
            exchange.sendResponseHeaders(200, content.length() == 0 ? -1 : content.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(content.toPath(), out);
            }
        } else if (method.equals("GET")) {
            // Drive v3 returns only the fields asked for in "fields", or a small default set; this
            // stub always sends the whole stored resource, parents included.
            sendJson(exchange, 200, files.get(id));
        } else if (method.equals("DELETE")) {
            files.remove(id);
            new File(dir, id).delete();
            saveIndex();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        } else {
            // Drive v3 also updates a file by PATCH, which gets 405 here; a metadata-only POST to
            // /drive/v3/files, which Drive v3 takes to create a file, gets 404 here instead, from
            // the branch above, since its id is empty.
            sendError(exchange, 405, "Method not supported: " + method);
        }
    }

    /**
     * Resumable upload: POST ?uploadType=resumable with the metadata opens a session whose URL
     * goes back in Location; each PUT to that URL brings the bytes given by its Content-Range.
     * Before the last byte the answer is 308 with the Range received, after it the new file.
     */
    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();

        if (method.equals("POST") && "resumable".equals(params.get("uploadType"))) {
            Upload upload = new Upload();
            String body = new String(readBody(exchange), StandardCharsets.UTF_8);
            upload.metadata = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            upload.mimeType = upload.metadata.has("mimeType") ? upload.metadata.get("mimeType").getAsString()
                    : exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
            String uploadId = newId();
            upload.content = new File(dir, "upload-" + uploadId);
            uploads.put(uploadId, upload);
            exchange.getResponseHeaders().set("Location", getUrl() + UPLOAD + "?uploadType=resumable&upload_id=" + uploadId);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (method.equals("PUT") && uploads.containsKey(params.get("upload_id"))) {
            Upload upload = uploads.get(params.get("upload_id"));
            byte[] bytes = readBody(exchange);
            String range = exchange.getRequestHeaders().getFirst("Content-Range");
            long start = 0;
            long total = bytes.length;
            if (range != null) {
                Matcher m = CONTENT_RANGE.matcher(range);
                if (!m.matches()) {
                    sendError(exchange, 400, "Bad Content-Range: " + range);
                    return;
                }
                start = m.group(1) != null ? Long.parseLong(m.group(1)) : upload.received;
                total = m.group(3).equals("*") ? -1 : Long.parseLong(m.group(3));
            }
            try (RandomAccessFile out = new RandomAccessFile(upload.content, "rw")) {
                out.seek(start);
                out.write(bytes);
            }
            upload.received = Math.max(upload.received, start + bytes.length);

            if (total >= 0 && upload.received >= total) {
                uploads.remove(params.get("upload_id"));
                String id = newId();
                Files.move(upload.content.toPath(), new File(dir, id).toPath(), StandardCopyOption.REPLACE_EXISTING);
                JsonObject file = new JsonObject();
                file.addProperty("kind", "drive#file");
                file.addProperty("id", id);
                file.addProperty("name", upload.metadata.has("name") ? upload.metadata.get("name").getAsString() : "Untitled");
                file.addProperty("mimeType", upload.mimeType != null ? upload.mimeType : "application/octet-stream");
                if (upload.metadata.has("parents")) {
                    file.add("parents", upload.metadata.get("parents"));
                }
                files.put(id, file);
                saveIndex();
                sendJson(exchange, 200, file);
            } else {
                if (upload.received > 0) {
                    exchange.getResponseHeaders().set("Range", "bytes=0-" + (upload.received - 1));
                }
                exchange.sendResponseHeaders(308, -1);
                exchange.close();
            }
        } else {
            // Drive v3 also uploads in one request with uploadType=media or multipart; this stub
            // knows only resumable sessions and answers those requests with 404.
            sendError(exchange, 404, "Unknown upload request");
        }
    }

    private void saveIndex() throws IOException {
        JsonArray list = new JsonArray();
        files.values().forEach(list::add);
        Files.write(index.toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The client gzips the metadata it sends (Content-Encoding: gzip).
     */
    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream body = in) {
            return body.readAllBytes();
        }
    }

    private static void sendError(HttpExchange exchange, int code, String message) throws IOException {
        // Drive v3 errors also carry an "errors" array with reason details; this stub sends only
        // code and message.
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject response = new JsonObject();
        response.add("error", error);
        sendJson(exchange, code, response);
    }

    public static void main(String[] args) throws IOException {
        DriveServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
    }
}
