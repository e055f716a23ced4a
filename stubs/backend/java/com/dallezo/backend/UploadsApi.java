package com.dallezo.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The S3 bucket that the app uploads profile pictures and attachments to, path-style
 * (PUT /bucket/folder/key). Each object is kept in "uploads" with its size, type and ACL, and
 * answered with the ETag (the MD5 of its bytes) that the S3 SDK checks.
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
            store.add("uploads", object);
            call.exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            return new Backend.Response(200, "", "application/xml");
        });
    }
}
