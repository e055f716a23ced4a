package unnamed;

import android.content.Context;

import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's real-time messaging client for chat: it publishes messages to a user's channel,
 * receives the messages of its own channel and the presence of the channels it subscribes to.
 * It talks to the app's backend over HTTP: presence is set and read with POST and GET, publish is
 * a POST, and the subscribed channels are polled with a GET that carries a cursor, so that each
 * message arrives once. Listeners are called on the client's background threads.
 */
public final class RtmsClient {

    private static final long POLL_INTERVAL_MS = 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static RtmsClient instance;

    private final OkHttpClient http = new OkHttpClient();
    private final Gson gson = new Gson();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Set<String> channels = new CopyOnWriteArraySet<>();

    private volatile MessageListener messageListener;
    private volatile PresenceListener presenceListener;
    private volatile ConnectionListener connectionListener;
    private volatile RtmsConfig config;
    private volatile HttpUrl endpoint;
    private volatile boolean connected;
    private volatile boolean disconnected = true;
    private volatile Thread poller;
    // -1 until the server named the current position; the first poll then only asks for it
    private volatile long cursor = -1;

    private RtmsClient() {
    }

    public static synchronized RtmsClient getInstance() {
        if (instance == null) {
            instance = new RtmsClient();
        }
        return instance;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setPresenceListener(PresenceListener listener) {
        presenceListener = listener;
    }

    /**
     * Sets the user online and starts receiving the user's own channel. The caller waits for the
     * presence call, so that isConnected() tells its outcome when this returns.
     */
    public synchronized void connect(Context context, final RtmsConfig config, ConnectionListener listener) {
        if (!disconnected) {
            disconnect();
        }
        this.config = config;
        connectionListener = listener;
        // The connect URL names the RTMS routes; they are served by the app's API host, the one
        // the traveller.api.url setting chooses.
        endpoint = HttpUrl.parse(NetworkService.baseUrl).newBuilder()
                .encodedPath(HttpUrl.parse(config.url).encodedPath())
                .build();
        channels.clear();
        channels.add(config.userId);
        cursor = -1;
        disconnected = false;
        final HttpUrl endpoint = this.endpoint;
        try {
            // Through the worker, after the "offline" of a disconnect still queued there, so that
            // a reconnect does not end with the user shown offline.
            worker.submit(new Callable<Void>() {
                @Override
                public Void call() throws IOException {
                    setPresence(config, endpoint, "online");
                    return null;
                }
            }).get();
            connected = true;
            listener.onConnected();
        } catch (InterruptedException | ExecutionException e) {
            connected = false;
            listener.onPresenceError();
        }
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, "RtmsClient");
        poller.start();
    }

    /** Stops receiving and sets the user offline. */
    public synchronized void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        connected = false;
        poller.interrupt();
        poller = null;
        final ConnectionListener listener = connectionListener;
        final RtmsConfig config = this.config;
        final HttpUrl endpoint = this.endpoint;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setPresence(config, endpoint, "offline");
                } catch (IOException e) {
                    listener.onPresenceError();
                }
                listener.onDisconnected();
            }
        });
    }

    public boolean isConnected() {
        return connected && !disconnected;
    }

    public boolean isDisconnected() {
        return disconnected;
    }

    /** Adds a channel to the polled ones and reports its current presence. */
    public void subscribe(final String channel) {
        channels.add(channel);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    return;
                }
                try {
                    RtmsPresence.Event event = gson.fromJson(
                            call(new Request.Builder().url(url("presence/" + channel)).get()), RtmsPresence.Event.class);
                    PresenceListener listener = presenceListener;
                    if (listener != null && channels.contains(channel)) {
                        listener.onPresence(Collections.singletonList(event));
                    }
                } catch (IOException e) {
                    connectionListener.onPresenceError();
                }
            }
        });
    }

    public void unsubscribe(String channel) {
        channels.remove(channel);
    }

    public void publish(final String channel, final JSONObject message, final PublishListener callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (disconnected) {
                    callback.onPublishFailure(channel, message, new RtmsError(0, "Not connected"));
                    return;
                }
                JsonObject body = new JsonObject();
                body.addProperty("channel", channel);
                body.add("message", new JsonParser().parse(message.toString()));
                try {
                    call(new Request.Builder().url(url("publish")).post(RequestBody.create(JSON, body.toString())));
                    callback.onPublishSuccess(channel, message);
                } catch (HttpException e) {
                    callback.onPublishFailure(channel, message, new RtmsError(e.code, e.getMessage()));
                } catch (IOException e) {
                    callback.onPublishFailure(channel, message, new RtmsError(0, e.getMessage()));
                }
            }
        });
    }

    private void setPresence(RtmsConfig config, HttpUrl endpoint, String status) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        call(config, new Request.Builder().url(endpoint.resolve("presence")).post(RequestBody.create(JSON, body.toString())));
    }

    private void poll() {
        // A poller left over from an earlier connection ends once it is no longer the current one.
        while (poller == Thread.currentThread()) {
            try {
                HttpUrl.Builder url = url("subscribe").newBuilder()
                        .addQueryParameter("channels", join(channels));
                if (cursor >= 0) {
                    url.addQueryParameter("cursor", String.valueOf(cursor));
                }
                RtmsMessages batch = gson.fromJson(call(new Request.Builder().url(url.build()).get()), RtmsMessages.class);
                if (poller != Thread.currentThread()) {
                    return;
                }
                cursor = batch.cursor;
                if (!connected) {
                    connected = true;
                    setPresence(config, endpoint, "online");
                    connectionListener.onReconnect();
                }
                deliver(batch);
            } catch (IOException e) {
                if (connected && poller == Thread.currentThread()) {
                    connected = false;
                    connectionListener.onDisconnected();
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void deliver(RtmsMessages batch) {
        MessageListener messageListener = this.messageListener;
        if (messageListener != null && batch.messages != null && !batch.messages.isEmpty()) {
            messageListener.onMessages(batch.messages);
        }
        PresenceListener presenceListener = this.presenceListener;
        if (presenceListener != null && batch.presence != null && !batch.presence.isEmpty()) {
            presenceListener.onPresence(batch.presence);
        }
    }

    private HttpUrl url(String route) {
        return endpoint.resolve(route);
    }

    private String call(Request.Builder request) throws IOException {
        return call(config, request);
    }

    // Sends the request as the config's user and returns the body of a 2xx answer.
    private String call(RtmsConfig config, Request.Builder request) throws IOException {
        request.header("X-Rtms-User", config.userId)
                .header("X-Rtms-Auth", config.authKey == null ? "" : config.authKey);
        try (Response response = http.newCall(request.build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), body);
            }
            return body;
        }
    }

    private static String join(Set<String> channels) {
        StringBuilder joined = new StringBuilder();
        for (String channel : channels) {
            joined.append(joined.length() == 0 ? "" : ",").append(channel);
        }
        return joined.toString();
    }

    private static final class HttpException extends IOException {
        final int code;

        HttpException(int code, String body) {
            super("HTTP " + code + ": " + body);
            this.code = code;
        }
    }
}
