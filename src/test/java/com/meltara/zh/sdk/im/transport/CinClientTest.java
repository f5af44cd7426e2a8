/*
 * Tests CinClient's matching of responses to requests over a real loopback TCP connection. Before
 * each test the client connects to a one-connection ServerSocket, and the accepted socket acts as
 * the peer. send() creates a transaction, then reads raw bytes from the peer until the SDK's
 * parser yields a message and returns it as the request the peer saw. reply() writes encoded
 * responses back in a single write. Heard turns each transaction callback into a line in a
 * blocking queue, so tests can check both what arrived and that nothing more arrived within a
 * short wait.
 */
package com.meltara.zh.sdk.im.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meltara.zh.sdk.baselib.cinmessage.CinBody;
import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageParser;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransactionEvent;
import com.meltara.zh.sdk.im.transport.socket.CinSocketHandlerThreadPool;
import com.meltara.zh.sdk.im.transport.socket.ICinSocketCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * CinClient against a peer on a loopback ServerSocket that speaks the SDK's codec.
 */
@RunWith(RobolectricTestRunner.class)
public class CinClientTest {
    private ServerSocket server;
    private Socket peer;
    private CinClient client;
    private final CinMessageParser parser = new CinMessageParser();
    /**
     * Parsed messages not yet consumed by send(), because one read can contain more than one
     * message.
     */
    private final LinkedList<CinMessage> pending = new LinkedList<>();

    /** Records what a transaction reported, one line per callback. */
    private static class Heard implements CinTransactionEvent {
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

        @Override
        public void onTimeout(CinTransaction transaction, boolean isInTransactionList) {
            lines.add("timeout " + isInTransactionList);
        }

        @Override
        public void onResponseReceived(CinTransaction transaction) {
            // Bodies are listed in the order the response holds them, after the status code as a
            // signed byte, e.g. "-128 [c, a, b]".
            List<String> bodies = new ArrayList<>();
            for (CinBody body : transaction.response().getBodys()) {
                bodies.add(body.getString());
            }
            lines.add(transaction.response().getStatusCode() + " " + bodies);
        }

        @Override
        public void onSendFailed(CinTransaction transaction, String host) {
            lines.add("failed " + host);
        }
    }

    @Before
    public void connect() throws Exception {
        CinClient.setTracer(new CinClientTracer());
        // Port 0 picks a free port on loopback with a backlog of one; the 10 s timeout makes
        // accept throw instead of hanging if the client never connects.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        server.setSoTimeout(10000);
        client = CinClient.initialize();
        CountDownLatch up = new CountDownLatch(1);
        client.connect("127.0.0.1", server.getLocalPort(), new ICinSocketCallback() {
            @Override
            public void connectSuc() {
                up.countDown();
            }

            @Override
            public void connectFailed() {
            }
        });
        // The connection is accepted first, then the test waits up to 10 s for connectSuc.
        peer = server.accept();
        peer.setSoTimeout(10000);
        assertTrue(up.await(10, TimeUnit.SECONDS));
    }

    @After
    public void close() throws Exception {
        // Shuts down the client, both sockets and the socket handler pool, so each test starts
        // with a new connection.
        client.disconnect();
        peer.close();
        server.close();
        CinSocketHandlerThreadPool.stop();
    }

    /**
     * Header 1 carries a fixed id and header 13 the event, which the peer reads back through
     * getEvent. The loop reads until at least one message is parsed; a -1 read becomes
     * EOFException, and the 10 s socket timeout bounds a stalled read.
     */
    private CinRequest send(int event, Heard heard, long timeoutMs) throws Exception {
        CinRequest request = new CinRequest((byte) 1);
        request.addHeader(new CinHeader((byte) 1, 100000001L));
        request.addHeader(new CinHeader((byte) 13, event));
        client.createTransaction(request, heard).setTimeoutExpire(timeoutMs).sendRequest();
        byte[] buf = new byte[8192];
        while (pending.isEmpty()) {
            int count = peer.getInputStream().read(buf);
            if (count < 0) {
                throw new EOFException();
            }
            // Only the count bytes actually read are copied and passed to the parser.
            pending.addAll(parser.parse(Arrays.copyOf(buf, count), count));
        }
        CinRequest got = pending.removeFirst().toRequest();
        assertEquals(event, got.getEvent());
        return got;
    }

    private static CinResponse response(CinRequest request, int code, String body) {
        // The code is narrowed to a byte, so 0x80 becomes -128, which is what the callbacks print.
        CinResponse response = new CinResponse(request, (byte) code);
        response.addBody(new CinBody(body));
        return response;
    }

    private void reply(CinMessage... messages) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (CinMessage message : messages) {
            out.write(message.toBytes());
        }
        // All messages go out in a single write, so the client can receive several of them in one
        // read.
        peer.getOutputStream().write(out.toByteArray());
    }

    @Test
    public void responsesMatchTheirRequestOrTimeOut() throws Exception {
        Heard first = new Heard();
        Heard second = new Heard();
        CinRequest one = send(1, first, 60000);
        CinRequest two = send(2, second, 1500);
        // Each request got its own sequence header (4).
        assertNotNull(one.Csequence);
        assertTrue(one.Csequence.getInt64() != two.Csequence.getInt64());

        // A response whose headers 1-4 match no request is dropped; the matching one arrives.
        CinRequest stranger = new CinRequest((byte) 1);
        stranger.addHeader(new CinHeader((byte) 1, 100000001L));
        stranger.addHeader(new CinHeader((byte) 4, 987654L));
        // The stranger's sequence header 987654 matches no open transaction, so its response is
        // dropped and only "one" reaches the first transaction.
        reply(response(stranger, 0x80, "stray"), response(one, 0x80, "one"));
        assertEquals("-128 [one]", first.lines.poll(5, TimeUnit.SECONDS));

        // The second one, never answered, times out from the transaction list, and only once.
        assertEquals("timeout true", second.lines.poll(6, TimeUnit.SECONDS));
        // A reply arriving after the timeout produces no callback for the second transaction, and
        // nothing further reaches the first.
        reply(response(two, 0x80, "late"));
        assertNull(second.lines.poll(300, TimeUnit.MILLISECONDS));
        assertNull(first.lines.poll(0, TimeUnit.MILLISECONDS));
    }

    @Test
    public void partialRepliesGatherIntoTheFinalOne() throws Exception {
        Heard heard = new Heard();
        CinRequest request = send(3, heard, 60000);
        // The 0xB2 responses are partials that the transaction holds; the final 0x80 response is
        // reported once, with its own body first and the partial bodies after it in arrival order.
        reply(response(request, 0xB2, "a"), response(request, 0xB2, "b"));
        reply(response(request, 0x80, "c"));
        assertEquals("-128 [c, a, b]", heard.lines.poll(5, TimeUnit.SECONDS));
        assertNull(heard.lines.poll(300, TimeUnit.MILLISECONDS));
    }
}
