/*
 * Exercises AttachmentManager and AvatarManager end to end against the test server. The SDK user
 * sends an image, a file link and a voice clip to a Peer, and receives attachments the Peer
 * uploaded. Downloads are run with progress, pause, resume and abort. Avatars are fetched and
 * refreshed, and voice is recorded and played on Robolectric's audio shadows. Each test logs in
 * its own user and adds its own peer user, whose Peer connection try-with-resources closes.
 * Callback APIs are run through SdkHost.call, which hands back an array of code then value, and
 * asynchronous state is awaited with SdkHost.idleUntil polls before each assertion. The Speaker
 * shadow accepts 16-bit sample writes so that playback can run.
 */
package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.baselib.api.AdvancedFuture;
import com.meltara.zh.sdk.baselib.api.ResultCodeDef;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayer;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoicePlayerListener;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorder;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.meltara.zh.sdk.im.api.attachment.voice.PlayerMode;
import com.meltara.zh.sdk.im.api.avatar.AvatarInfo;
import com.meltara.zh.sdk.im.api.avatar.AvatarManager;
import com.meltara.zh.sdk.im.api.avatar.AvatarObj;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.constant.AttachmentStatus;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.payloads.IFileLinkPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.api.message.payloads.IVoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import zhserver.State;
import zhserver.ZhServer;

/**
 * Listing Speaker in the Config shadows AudioTrack for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AttachmentJobsTest.Speaker.class)
public class AttachmentJobsTest {

    /** The device's speaker: Robolectric's AudioTrack takes bytes only; this one takes 16-bit samples too. */
    @Implements(value = AudioTrack.class, isInAndroidSdk = false)
    public static class Speaker extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Reports every sample as written, so the player never sees a short write.
            return size;
        }
    }

    private static byte[] bytes(int size, long seed) {
        // A seeded Random gives the same bytes each time for a given size and seed, so uploaded
        // and downloaded content can be compared byte for byte.
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    private static File write(String name, byte[] data) throws Exception {
        // Files go in the app's files directory and replace any earlier file of the same name.
        File f = new File(ZHOpenSDK.getAppContext().getFilesDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Builds a payload of the given type, lets fill set it up, addresses it to user id to, and
     * sends it. The test fails unless the callback code is 0, with the second result element as
     * the failure text. The sent message is returned so its payload can be read afterwards.
     */
    private static <T extends IMsgPayload> IMessage message(long to, int type, Consumer<T> fill) {
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        // T must match the payload class made for the type code, or fill fails with a
        // ClassCastException when the lambda receives it.
        T p = msgs.<T>newPayload(type).result();
        fill.accept(p);
        ZHUser actor = new ZHUser();
        actor.setId(to);
        IMessage msg = msgs.newMsg(actor, p).result();
        Object[] r = SdkHost.call(cb -> msgs.sendMsg(msg, (ResultCallback) cb), 20000);
        assertEquals(String.valueOf(r[1]), 0, r[0]);
        return msg;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void sendImageFileAndVoice() throws Exception {
        SdkHost.login("SdAlice");
        ZhServer server = SdkHost.server();
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        State.User bobUser = server.state().addUser("sd-bob", "k", "Bob");
        try (Peer bob = new Peer(server, bobUser)) {
            // A 400 by 300 picture with a filled oval is written as a real PNG, so the image
            // payload points at a decodable file.
            BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            picture.getGraphics().fillOval(50, 50, 200, 150);
            File png = new File(ZHOpenSDK.getAppContext().getFilesDir(), "picture.png");
            ImageIO.write(picture, "png", png);
            IMessage image = message(bobUser.id, 257, (IImagePayload p) -> p.setSrc(png.getPath(), false));
            // awaitMessage returns the detail the peer received, carrying the file and thumbnail
            // ids and sizes the SDK uploaded.
            ImageDetail imageSent = (ImageDetail) bob.awaitMessage(5000);
            IAttachment big = attachments.getAttachment(((IImagePayload) image.getPayload()).getFileId()).result();
            // The sender's own attachment is already TRANSFERRED once sendMsg has called back.
            assertEquals(AttachmentStatus.TRANSFERRED, big.getStatus());
            // The local file must equal what the peer downloads by the id and size from the
            // detail; the thumbnail is checked the same way.
            assertArrayEquals(read(big.getPath()), bob.download(imageSent.fileId, (int) imageSent.fileSize));
            IAttachment thumb = attachments.getAttachment(((IImagePayload) image.getPayload()).getThumbId()).result();
            assertArrayEquals(read(thumb.getPath()), bob.download(imageSent.thumbId, (int) imageSent.thumbSize));
            // The upload's gateway url travels with the message: the same bytes over HTTP.
            try (InputStream in = new URL(imageSent.fileGatewayUrl).openStream()) {
                assertArrayEquals(read(big.getPath()), in.readAllBytes());
            }

            byte[] doc = bytes(50_000, 1);
            File file = write("report.bin", doc);
            // uploadFile's value is the url the file-link payload then carries; the peer downloads
            // by that url and the size given.
            Object[] r = SdkHost.call(cb -> attachments.uploadFile(file.getPath(), (ResultCallback) cb), 20000);
            assertEquals(0, r[0]);
            message(bobUser.id, 264, (IFileLinkPayload p) -> {
                p.setTitle("report.bin");
                p.setUrl((String) r[1]);
                p.setFileSize(doc.length);
            });
            FileLinkDetail link = (FileLinkDetail) bob.awaitMessage(5000);
            assertArrayEquals(doc, bob.download(link.url, (int) link.size));
            // An empty path and a path to no existing file both give 208012.
            assertEquals(208012, SdkHost.call(cb -> attachments.uploadFile("", (ResultCallback) cb), 5000)[0]);
            assertEquals(208012, SdkHost.call(cb -> attachments.uploadFile(file.getPath() + ".none", (ResultCallback) cb), 5000)[0]);

            // The voice file is the 6-byte header followed by 100 * 20 = 2000 zero bytes, and the
            // peer must download exactly these 2006 bytes.
            byte[] sound = new byte[6 + 100 * 20];
            System.arraycopy("#!AMR\n".getBytes(), 0, sound, 0, 6);
            File amr = write("hello.amr", sound);
            message(bobUser.id, 258, (IVoicePayload p) -> p.setSrc(amr.getPath()));
            VoiceDetail voiceSent = (VoiceDetail) bob.awaitMessage(5000);
            assertArrayEquals(sound, bob.download(voiceSent.fileId, (int) voiceSent.fileSize));
        }
    }

    @Test
    public void receiveAndDownload() throws Exception {
        State.User alice = SdkHost.login("DlAlice");
        ZhServer server = SdkHost.server();
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        State.User bobUser = server.state().addUser("dl-bob", "k", "Bob");
        try (Peer bob = new Peer(server, bobUser)) {
            List<IMsgReceiveEvent> got = new CopyOnWriteArrayList<>();
            // The observer is set before the peer sends anything, so every arrival event lands in
            // got, in order.
            ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bobUser.id).setObserver(got::add);
            // Ten chunks of 8 KB: the client's fifth-chunk confirm follows the last chunk.
            byte[] photo = bytes(81_920, 4);
            byte[] small = bytes(2_000, 5);
            // The peer uploads under ids it chooses itself, then sends an ImageDetail that names
            // them, with their sizes.
            bob.upload("bob-photo", photo);
            bob.upload("bob-photo-thumb", small);
            ImageDetail sent = new ImageDetail();
            sent.fileId = "bob-photo";
            sent.fileSize = photo.length;
            sent.thumbId = "bob-photo-thumb";
            sent.thumbSize = small.length;
            // The send is checked by its response status code before the wait for the SDK to
            // report the message.
            assertEquals((byte) 0x80, bob.request(Peer.message(alice.id, sent)).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> got.size() == 1, 10000));
            IImagePayload payload = (IImagePayload) got.get(0).getMsgList().get(0).getPayload();

            // The thumbnail comes down by itself; the picture waits to be asked for.
            assertTrue(SdkHost.idleUntil(() -> attachments.getAttachment(payload.getThumbId()).result().getStatus()
                    == AttachmentStatus.TRANSFERRED, 10000));
            assertArrayEquals(small, read(attachments.getAttachment(payload.getThumbId()).result().getPath()));
            IAttachment picture = attachments.getAttachment(payload.getFileId()).result();
            // Before any download, the picture's record already has status NEW and the declared
            // size of 81920.
            assertEquals(AttachmentStatus.NEW, picture.getStatus());
            assertEquals(photo.length, picture.getSize());
            List<String> progress = new CopyOnWriteArrayList<>();
            attachments.observeAttachmentUpdate(picture).setObserver(a -> progress.add(a.getStatus() + " " + a.getTransferredSize()));
            // done stays null until a callback runs, then holds 0 for success or the failure code;
            // the wait below checks for it.
            Object[] done = new Object[1];
            // The outcome comes through the callback; the returned future is tested below.
            assertNotNull(attachments.downloadAttachment(picture, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    done[0] = 0;
                }

                @Override
                public void onFailed(int code, String error) {
                    done[0] = code;
                }
            }));
            // Told as it goes (in one JVM each event carries the live attachment, so the steps
            // seen depend on timing), last with the whole file.
            assertTrue(SdkHost.idleUntil(() -> done[0] != null && progress.contains("TRANSFERRED 81920"), 10000));
            assertEquals(0, done[0]);
            assertArrayEquals(photo, read(picture.getPath()));
            assertEquals(AttachmentStatus.TRANSFERRED, attachments.getAttachment(payload.getFileId()).result().getStatus());
            // A whole file is not downloaded again.
            assertEquals(201034, SdkHost.call(cb -> attachments.downloadAttachment(picture, (ResultCallback) cb), 5000)[0]);
            // An unknown attachment id gives 208003 from getAttachment.
            assertEquals(208003, attachments.getAttachment("no-such-attachment").code());

            // A voice message whose file has a gateway url comes down by itself over HTTP.
            byte[] sound = bytes(3_000, 6);
            VoiceDetail voice = new VoiceDetail();
            voice.fileId = "bob-voice";
            voice.fileSize = sound.length;
            // Header 21 of the peer's upload response is read as the gateway url that the voice
            // detail passes on.
            voice.gatewayUrl = bob.upload("bob-voice", sound).getStringHeader((byte) 21, null);
            bob.request(Peer.message(alice.id, voice));
            assertTrue(SdkHost.idleUntil(() -> got.size() == 2, 10000));
            // The received voice payload's voice id is the attachment id to poll.
            String voiceId = ((IVoicePayload) got.get(1).getMsgList().get(0).getPayload()).getVoiceId();
            assertTrue(SdkHost.idleUntil(() -> attachments.getAttachment(voiceId).result().getStatus()
                    == AttachmentStatus.TRANSFERRED, 10000));
            assertArrayEquals(sound, read(attachments.getAttachment(voiceId).result().getPath()));

            // A picture whose file the server does not have.
            ImageDetail lost = new ImageDetail();
            lost.fileId = "bob-lost";
            lost.fileSize = 5_000;
            // No upload precedes this message, so the server holds nothing under its file id.
            bob.request(Peer.message(alice.id, lost));
            assertTrue(SdkHost.idleUntil(() -> got.size() == 3, 10000));
            IAttachment missing = attachments.getAttachment(((IImagePayload) got.get(2).getMsgList().get(0).getPayload()).getFileId()).result();
            // The download calls back with 208009, and the record is then FAILED.
            assertEquals(208009, SdkHost.call(cb -> attachments.downloadAttachment(missing, (ResultCallback) cb), 10000)[0]);
            assertEquals(AttachmentStatus.FAILED, attachments.getAttachment(missing.getId()).result().getStatus());
            // The confirm after the last chunk, answered long since, left the picture whole.
            assertEquals(AttachmentStatus.TRANSFERRED, attachments.getAttachment(payload.getFileId()).result().getStatus());
            // The progress list is the failure text if any FAILED entry shows up among the first
            // picture's events.
            assertFalse(progress.toString(), progress.stream().anyMatch(p -> p.startsWith("FAILED")));
        }
    }

    @Test
    public void pauseResumeAndAbortDownload() throws Exception {
        State.User alice = SdkHost.login("PaAlice");
        ZhServer server = SdkHost.server();
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        State.User bobUser = server.state().addUser("pa-bob", "k", "Bob");
        // While held, the server answers the client's confirm but sends no further chunks.
        ZhServer.Handler confirm = server.handler(21, 35);
        AtomicBoolean hold = new AtomicBoolean(true);
        // While hold is set, a bare CinResponse built from the request is returned; once it is
        // cleared, requests go to the saved handler.
        server.on(21, 35, (conn, req) -> hold.get() ? new CinResponse(req) : confirm.handle(conn, req));
        try (Peer bob = new Peer(server, bobUser)) {
            List<IMsgReceiveEvent> got = new CopyOnWriteArrayList<>();
            ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bobUser.id).setObserver(got::add);
            byte[] photo = bytes(300_000, 7);
            bob.upload("pa-photo", photo);
            ImageDetail sent = new ImageDetail();
            sent.fileId = "pa-photo";
            sent.fileSize = photo.length;
            assertEquals((byte) 0x80, bob.request(Peer.message(alice.id, sent)).getStatusCode());
            assertTrue(SdkHost.idleUntil(() -> got.size() == 1, 10000));
            // The received image payload's file id is the attachment id used for every lookup
            // below.
            String id = ((IImagePayload) got.get(0).getMsgList().get(0).getPayload()).getFileId();
            IAttachment picture = attachments.getAttachment(id).result();
            List<AttachmentStatus> seen = new CopyOnWriteArrayList<>();
            attachments.observeAttachmentUpdate(picture).setObserver(a -> seen.add(a.getStatus()));
            Object[] done = new Object[2];
            AdvancedFuture first = attachments.downloadAttachment(picture, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    done[0] = 0;
                }

                @Override
                public void onFailed(int code, String error) {
                    done[0] = code;
                }
            });
            // Waits until some bytes are stored, so the pause hits a transfer already in progress.
            assertTrue(SdkHost.idleUntil(() -> attachments.getAttachment(id).result().getTransferredSize() > 0, 10000));
            // The first pause succeeds; a second returns false while the transfer is already
            // paused.
            assertTrue(first.pause());
            assertFalse(first.pause());
            assertTrue(SdkHost.idleUntil(() -> seen.contains(AttachmentStatus.PAUSED), 10000));
            IAttachment paused = attachments.getAttachment(id).result();
            assertEquals(AttachmentStatus.PAUSED, paused.getStatus());
            // Fewer bytes than the whole file were stored when the pause took effect.
            assertTrue(paused.getTransferredSize() < photo.length);
            // hold is cleared before resume, so the saved handler answers from here on and the
            // transfer can finish.
            hold.set(false);
            assertTrue(first.resume());
            assertTrue(SdkHost.idleUntil(() -> done[0] != null, 10000));
            assertEquals(0, done[0]);
            assertArrayEquals(photo, read(picture.getPath()));
            assertEquals(AttachmentStatus.TRANSFERRED, attachments.getAttachment(id).result().getStatus());
            // A finished download has nothing left to pause, resume or abort.
            assertFalse(first.pause() || first.resume() || first.abort());

            // Downloaded again (the file is gone) and aborted midway.
            assertTrue(new File(picture.getPath()).delete());
            // Held again, so the second transfer cannot complete before abort is called.
            hold.set(true);
            AdvancedFuture second = attachments.downloadAttachment(attachments.getAttachment(id).result(), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    done[1] = 0;
                }

                @Override
                public void onFailed(int code, String error) {
                    done[1] = code;
                }
            });
            assertTrue(SdkHost.idleUntil(() -> attachments.getAttachment(id).result().getTransferredSize() < photo.length, 10000));
            assertTrue(second.abort());
            assertTrue(SdkHost.idleUntil(() -> done[1] != null, 10000));
            // The abort reaches the callback as CODE_ABORTED and leaves the record FAILED.
            assertEquals(ResultCodeDef.CODE_ABORTED, done[1]);
            assertEquals(AttachmentStatus.FAILED, attachments.getAttachment(id).result().getStatus());
            // After the abort, neither a second abort nor a resume has any effect.
            assertFalse(second.abort() || second.resume());
        } finally {
            // finally puts the original handler back even when an assertion fails, so later logins
            // on the same server get normal confirms.
            server.on(21, 35, confirm);
        }
    }

    @Test
    public void avatarOfAUser() throws Exception {
        State.User alice = SdkHost.login("AvAlice");
        ZhServer server = SdkHost.server();
        State.User bobUser = server.state().addUser("av-bob", "k", "Bob");
        try (Peer bob = new Peer(server, bobUser)) {
            byte[] first = bytes(3000, 2);
            // The peer sets a portrait first, so there is one to fetch when the avatar is
            // observed.
            assertEquals((byte) 0x80, bob.setPortrait("bob-face-1", first).getStatusCode());

            AvatarObj avatar = ZHOpenSDK.getManager(AvatarManager.class).getAvatar(bobUser.id);
            assertEquals(bobUser.id, avatar.actorId());
            List<AvatarInfo> told = new CopyOnWriteArrayList<>();
            // Nothing is known yet, so observing fetches the avatar from the server.
            avatar.observe(false).setObserver(told::add, false);
            // One notification arrives once the fetch is done, and its local path is the avatar's
            // own.
            assertTrue(SdkHost.idleUntil(() -> told.size() == 1, 10000));
            assertEquals(avatar.localPath(), told.get(0).localPath());
            assertArrayEquals(first, read(avatar.getInfo().localPath()));

            byte[] second = bytes(4000, 3);
            assertEquals((byte) 0x80, bob.setPortrait("bob-face-2", second).getStatusCode());
            // refresh fetches the current portrait; its value is an AvatarInfo whose file holds
            // the second bytes, and its path becomes the avatar's localPath.
            Object[] r = SdkHost.call(cb -> avatar.refresh((ResultCallback) cb), 10000);
            assertEquals(0, r[0]);
            String path = ((AvatarInfo) r[1]).localPath();
            assertArrayEquals(second, read(path));
            assertEquals(path, avatar.localPath());
            // The observer hears the second portrait as well, with the same path refresh returned.
            assertTrue(SdkHost.idleUntil(() -> told.size() == 2, 10000));
            assertEquals(path, told.get(1).localPath());
            // The first portrait's file is gone once the second is in.
            assertTrue(!new File(told.get(0).localPath()).exists());

            // A group's avatar comes by the group request; a user with no portrait has none.
            State.Group team = server.state().addGroup("Team", bobUser.id, alice.id);
            // The group's avatarId is set straight in server state to the first portrait's id, so
            // the refreshed group avatar must hold the first bytes.
            team.avatarId = "bob-face-1";
            AvatarManager avatars = ZHOpenSDK.getManager(AvatarManager.class);
            r = SdkHost.call(cb -> avatars.getAvatar(team.id).refresh((ResultCallback) cb), 10000);
            assertArrayEquals(first, read(((AvatarInfo) r[1]).localPath()));
            long carol = server.state().addUser("av-carol", "k", "Carol").id;
            // For a user with no portrait, refresh calls back with 214002.
            assertEquals(214002, SdkHost.call(cb -> avatars.getAvatar(carol).refresh((ResultCallback) cb), 10000)[0]);
        }
    }

    @Test
    public void recordAndPlayVoice() throws Exception {
        SdkHost.login("VoAlice");
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        // toneMicrophone hands back a counter of microphone reads; recording runs until more than
        // ten reads have happened.
        AtomicInteger reads = SdkHost.toneMicrophone();
        List<String> events = new CopyOnWriteArrayList<>();
        IVoiceRecorderListener recorderListener = new IVoiceRecorderListener() {
            @Override
            public void onRecordingStarted() {
                events.add("started");
            }

            @Override
            public void onRecordingFailed() {
                events.add("failed");
            }

            @Override
            public void onVoiceLevelNotify(int level) {
                events.add("level " + level);
            }

            @Override
            public void onRecordingStopped() {
                events.add("stopped");
            }
        };
        File dir = new File(ZHOpenSDK.getAppContext().getFilesDir(), "voice");
        // An empty directory gives 208009 instead of a recorder.
        assertEquals(208009, attachments.getVoiceRecord("", recorderListener).code());
        IVoiceRecorder recorder = attachments.getVoiceRecord(dir.getPath(), recorderListener).result();
        // The recorder's file path lies inside the directory it was given.
        assertTrue(recorder.getVoicePath().startsWith(dir.getPath() + "/"));
        recorder.startRecord();
        assertTrue(SdkHost.idleUntil(() -> reads.get() > 10, 10000));
        recorder.stopRecord();
        assertTrue(SdkHost.idleUntil(() -> events.contains("stopped"), 10000));
        assertEquals("started", events.get(0));
        // With stopped already waited for, more than two events means started, at least one level
        // reading and stopped; the first level must begin with 50.
        assertTrue(events.toString(), events.size() > 2 && events.get(1).startsWith("level 50"));
        File amr = new File(recorder.getVoicePath());

        IVoicePlayer player = attachments.getVoicePlayer().result();
        List<String> played = new CopyOnWriteArrayList<>();
        player.setListener(new IVoicePlayerListener() {
            @Override
            public void onPlayError() {
                played.add("error");
            }

            @Override
            public void onPlayAudioReady(int ms) {
                played.add("ready " + ms);
            }

            @Override
            public void onPlayStopped() {
                played.add("stopped");
            }

            @Override
            public void onPlayFinished() {
                played.add("finished");
            }
        });
        // isPlaying and getPlayingPath already reflect the new file straight after startPlay.
        player.startPlay(amr.getPath(), PlayerMode.PlayWithSpeaker);
        assertTrue(player.isPlaying());
        assertEquals(amr.getPath(), player.getPlayingPath());
        assertTrue(SdkHost.idleUntil(() -> played.contains("finished"), 10000));
        // The whole second was handed to the speaker.
        assertEquals(played.toString(), 1000, played.stream().filter(e -> e.startsWith("ready "))
                .mapToInt(e -> Integer.parseInt(e.substring(6))).sum());
        // Once finished has been heard, the player no longer reports itself as playing.
        assertTrue(!player.isPlaying());
    }
}
