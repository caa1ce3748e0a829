// Stand-in for the ThingMagic Mercury API's com.thingmagic.Reader, the SDK of a network RFID reader (a device, not
// rebuilt). create("tmr://host[:port]") names the reader; connect() opens a plain TCP socket to it, on
// DEFAULT_PORT unless the URI or the system property "thingmagic.port" gives another. One text line per message:
//   GET <param>          -> OK <value> | ERR <message>
//   SET <param> <value>  -> OK | ERR <message>
//   READ <ms>            -> TAG <epc> [<count>] ... END
//   START ... STOP       -> TAG <epc> [<count>] or ERR <message> lines, until END
// Values: a Region by name, Region[] as names joined by commas, a SimpleReadPlan as "<protocol> <antennas>".
package com.thingmagic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one socket whose reads time out after 5 s and drives it in three ways. paramGet and
 * paramSet go through the synchronized command(), which sends one line and takes one OK or ERR
 * reply. read() widens the timeout to the scan time plus 5 s (1000 ms gives 6000 ms), then sums
 * the counts of repeated EPCs in first-seen order. startReading() passes each TAG line to the read
 * listeners and each ERR line to the exception listeners on its own thread, skipping timeouts,
 * until END or a broken connection. stopReading() sends STOP and waits up to 5 s for that thread.
 */
public class Reader {
    public static final int DEFAULT_PORT = 8081;
    private static final int TIMEOUT_MS = 5000;

    public enum Region { UNSPEC, NA, EU, IN, JP, KR, PRC, AU, NZ, OPEN }

    private final String host;
    private final int port;
    private final List<ReadListener> readListeners = new CopyOnWriteArrayList<>();
    private final List<ReadExceptionListener> exceptionListeners = new CopyOnWriteArrayList<>();
    private Socket socket;
    private BufferedReader in;
    private PrintWriter out;
    private Thread readThread;

    private Reader(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static Reader create(String uri) throws ReaderException {
        URI parsed;
        try {
            parsed = new URI(uri);
        } catch (Exception e) {
            throw new ReaderException("Invalid reader URI: " + uri);
        }
        if (!"tmr".equals(parsed.getScheme()) || parsed.getHost() == null) {
            throw new ReaderException("Unsupported reader URI: " + uri);
        }
        int port = parsed.getPort() >= 0 ? parsed.getPort() : Integer.getInteger("thingmagic.port", DEFAULT_PORT);
        return new Reader(parsed.getHost(), port);
    }

    public void connect() throws ReaderException {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(socket.getOutputStream(), true);
        } catch (IOException e) {
            destroy();
            throw new ReaderException(String.valueOf(e.getMessage()));
        }
    }

    public void destroy() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // Closing a broken socket has nothing left to release.
        }
    }

    public Object paramGet(String name) throws ReaderException {
        String value = command("GET " + name);
        try {
            if (name.equals("/reader/region/id")) {
                return Region.valueOf(value);
            }
            if (name.equals("/reader/region/supportedRegions")) {
                String[] names = value.isEmpty() ? new String[0] : value.split(",");
                Region[] regions = new Region[names.length];
                for (int i = 0; i < names.length; i++) {
                    regions[i] = Region.valueOf(names[i].trim());
                }
                return regions;
            }
        } catch (IllegalArgumentException e) {
            throw new ReaderException("Unknown region in " + value);
        }
        // Every other parameter comes back as the reply's raw text in this stub, whereas the
        // Mercury API returns typed values for its parameters.
        return value;
    }

    public void paramSet(String name, Object value) throws ReaderException {
        String text = String.valueOf(value);
        if (value instanceof Region[]) {
            StringBuilder joined = new StringBuilder();
            for (Region region : (Region[]) value) {
                joined.append(joined.length() > 0 ? "," : "").append(region.name());
            }
            text = joined.toString();
        }
        command("SET " + name + " " + text);
    }

    public void addReadListener(ReadListener listener) {
        readListeners.add(listener);
    }

    public void removeReadListener(ReadListener listener) {
        readListeners.remove(listener);
    }

    public void addReadExceptionListener(ReadExceptionListener listener) {
        exceptionListeners.add(listener);
    }

    public void removeReadExceptionListener(ReadExceptionListener listener) {
        exceptionListeners.remove(listener);
    }

    public TagReadData[] read(long timeoutMs) throws ReaderException {
        Map<String, Integer> counts = new LinkedHashMap<>();
        try {
            socket.setSoTimeout((int) timeoutMs + TIMEOUT_MS);
            out.println("READ " + timeoutMs);
            for (String line = nextLine(); !line.equals("END"); line = nextLine()) {
                if (line.startsWith("ERR ")) {
                    throw new ReaderException(line.substring(4));
                }
                TagReadData tag = parseTag(line);
                counts.merge(tag.getTag().epcString(), tag.getReadCount(), Integer::sum);
            }
            socket.setSoTimeout(TIMEOUT_MS);
        } catch (IOException e) {
            throw new ReaderException(String.valueOf(e.getMessage()));
        }
        List<TagReadData> reads = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            reads.add(new TagReadData(new TagData(entry.getKey()), entry.getValue()));
        }
        return reads.toArray(new TagReadData[0]);
    }

    public void startReading() {
        out.println("START");
        readThread = new Thread(() -> {
            while (true) {
                try {
                    String line = nextLine();
                    if (line.equals("END")) {
                        return;
                    }
                    if (line.startsWith("ERR ")) {
                        notifyException(new ReaderException(line.substring(4)));
                        continue;
                    }
                    TagReadData tag = parseTag(line);
                    for (ReadListener listener : readListeners) {
                        listener.tagRead(this, tag);
                    }
                } catch (SocketTimeoutException e) {
                    // No tag in view for a while: keep reading.
                } catch (IOException | ReaderException e) {
                    notifyException(e instanceof ReaderException ? (ReaderException) e
                            : new ReaderException(String.valueOf(e.getMessage())));
                    return;
                }
            }
        });
        readThread.start();
    }

    public void stopReading() {
        out.println("STOP");
        try {
            readThread.join(TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void notifyException(ReaderException e) {
        for (ReadExceptionListener listener : exceptionListeners) {
            listener.tagReadException(this, e);
        }
    }

    private synchronized String command(String line) throws ReaderException {
        try {
            out.println(line);
            String reply = nextLine();
            if (reply.startsWith("ERR ")) {
                throw new ReaderException(reply.substring(4));
            }
            if (!reply.startsWith("OK")) {
                throw new ReaderException("Unexpected reply: " + reply);
            }
            return reply.length() > 3 ? reply.substring(3) : "";
        } catch (IOException e) {
            throw new ReaderException(String.valueOf(e.getMessage()));
        }
    }

    private String nextLine() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("Reader closed the connection");
        }
        return line.trim();
    }

    private static TagReadData parseTag(String line) throws ReaderException {
        String[] parts = line.split("\\s+");
        if (!parts[0].equals("TAG") || parts.length < 2) {
            throw new ReaderException("Unexpected reply: " + line);
        }
        try {
            return new TagReadData(new TagData(parts[1]), parts.length > 2 ? Integer.parseInt(parts[2]) : 1);
        } catch (NumberFormatException e) {
            throw new ReaderException("Bad read count: " + line);
        }
    }
}
