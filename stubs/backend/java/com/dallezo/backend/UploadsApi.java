package com.dallezo.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * The S3 bucket that the app uploads profile pictures and attachments to, path-style
 * (PUT /bucket/folder/key). Each object is kept in "uploads" with its size, type, ACL and bytes
 * (Base64), and answered with the ETag (the MD5 of its bytes) that the S3 SDK checks; a GET of the
 * same path serves the bytes, or the range of them that it asks for.
 */
final class UploadsApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        backend.route("PUT", "/{bucket}/{folder}/{key}", call -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = call.exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            String etag = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())));
            JsonObject object = new JsonObject();
            object.addProperty("bucket", call.path.get("bucket") + "/" + call.path.get("folder"));
            object.addProperty("key", call.path.get("key"));
            object.addProperty("size", bytes.size());
            object.addProperty("content_type", call.header("Content-Type"));
            object.addProperty("acl", call.header("x-amz-acl"));
            object.addProperty("etag", etag);
            object.addProperty("bytes", Base64.getEncoder().encodeToString(bytes.toByteArray()));
            store.add("uploads", object);
            call.exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            return new Backend.Response(200, "", "application/xml");
        });

        // The public-read object at its plain URL, as a download fetches it; a later PUT replaces it.
        backend.route("GET", "/{bucket}/{folder}/{key}", call -> {
            JsonObject found = null;
            synchronized (store) {
                for (JsonElement item : store.list("uploads")) {
                    JsonObject object = item.getAsJsonObject();
                    if (object.get("bucket").getAsString().equals(call.path.get("bucket") + "/" + call.path.get("folder"))
                            && object.get("key").getAsString().equals(call.path.get("key"))) {
                        found = object;
                    }
                }
            }
            if (found == null) {
                return new Backend.Response(404, "<Error><Code>NoSuchKey</Code></Error>", "application/xml");
            }
            call.exchange.getResponseHeaders().add("ETag", "\"" + found.get("etag").getAsString() + "\"");
            String type = found.get("content_type").isJsonNull() ? "binary/octet-stream" : found.get("content_type").getAsString();
            byte[] bytes = Base64.getDecoder().decode(found.get("bytes").getAsString());
            // A ranged GET ("bytes=0-0", "bytes=100-", "bytes=-100") gets 206 and that part, as S3 answers it.
            Matcher range = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(String.valueOf(call.header("Range")));
            if (range.matches() && !(range.group(1) + range.group(2)).isEmpty()) {
                int start = range.group(1).isEmpty() ? Math.max(0, bytes.length - Integer.parseInt(range.group(2)))
                        : Integer.parseInt(range.group(1));
                int end = range.group(1).isEmpty() || range.group(2).isEmpty() ? bytes.length - 1
                        : Math.min(Integer.parseInt(range.group(2)), bytes.length - 1);
                if (start > end) {
                    call.exchange.getResponseHeaders().add("Content-Range", "bytes */" + bytes.length);
                    return new Backend.Response(416, "<Error><Code>InvalidRange</Code></Error>", "application/xml");
                }
                call.exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
                return new Backend.Response(206, Arrays.copyOfRange(bytes, start, end + 1), type);
            }
            return new Backend.Response(200, bytes, type);
        });
    }
}
