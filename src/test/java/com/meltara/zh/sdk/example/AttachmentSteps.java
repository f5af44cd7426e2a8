/*
 * Runs an attachment walkthrough against a ZhServer and prints each result rather than asserting
 * it. Alice is logged in through SdkHost, and Bob is added to the server state and driven from a
 * Peer. run sends Bob an image, an uploaded file link and a recorded voice clip, and compares the
 * bytes Bob downloads with the local files. Bob then sends a picture that Alice downloads through
 * downloadAttachment while update notifications are counted. The avatar step needs the Peer still
 * open, while favorites runs after the try block has closed it. Callback results come back through
 * SdkHost.call as an array of code, then data.
 */
package com.meltara.zh.sdk.example;

import com.meltara.zh.sdk.Peer;
import com.meltara.zh.sdk.SdkHost;
import com.meltara.zh.sdk.baselib.api.AdvancedFuture;
import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.frame.ZHOpenSDK;
import com.meltara.zh.sdk.im.api.attachment.AttachmentManager;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorder;
import com.meltara.zh.sdk.im.api.attachment.voice.IVoiceRecorderListener;
import com.meltara.zh.sdk.im.api.avatar.AvatarInfo;
import com.meltara.zh.sdk.im.api.avatar.AvatarManager;
import com.meltara.zh.sdk.im.api.avatar.AvatarObj;
import com.meltara.zh.sdk.im.api.favorite.FavoriteManager;
import com.meltara.zh.sdk.im.api.favorite.model.IFavoriteMsg;
import com.meltara.zh.sdk.im.api.message.MsgManager;
import com.meltara.zh.sdk.im.api.message.model.IAttachment;
import com.meltara.zh.sdk.im.api.message.model.IMessage;
import com.meltara.zh.sdk.im.api.message.model.IMsgPayload;
import com.meltara.zh.sdk.im.api.message.model.IMsgReceiveEvent;
import com.meltara.zh.sdk.im.api.message.payloads.IFileLinkPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IImagePayload;
import com.meltara.zh.sdk.im.api.message.payloads.ITextPayload;
import com.meltara.zh.sdk.im.api.message.payloads.IVoicePayload;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;
import com.meltara.zh.sdk.im.protocol.message.model.FileLinkDetail;
import com.meltara.zh.sdk.im.protocol.message.model.ImageDetail;
import com.meltara.zh.sdk.im.protocol.message.model.VoiceDetail;


import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import zhserver.State;
import zhserver.ZhServer;

/**
 * AttachmentManager, AvatarManager and FavoriteManager as an app uses them: Alice on this SDK, Bob
 * on his own phone (a Peer) sending and fetching files through the stand-in.
 */
final class AttachmentSteps {

    /**
     * Private constructor: only the static methods are used.
     */
    private AttachmentSteps() {
    }

    static void run(ZhServer server) throws Exception {
        State.User alice = SdkHost.login("Alice");
        // Bob's first argument is a random UUID with its dashes removed; his id then serves as the
        // message target throughout.
        State.User bob = server.state().addUser(UUID.randomUUID().toString().replace("-", ""), "bob-key", "Bob");
        AttachmentManager attachments = ZHOpenSDK.getManager(AttachmentManager.class);
        File dir = ZHOpenSDK.getAppContext().getFilesDir();
        // Closing the Peer ends Bob's phone once the attachment and avatar steps are done, so
        // favorites runs without it.
        try (Peer bobPhone = new Peer(server, bob)) {
            // A picture, a file and a voice message to Bob; his phone fetches each file.
            BufferedImage picture = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
            picture.getGraphics().fillOval(50, 50, 200, 150);
            File png = new File(dir, "holiday.png");
            ImageIO.write(picture, "png", png);
            // send fills a payload through the lambda and sends it. awaitMessage then waits up to
            // 5000 ms for the detail Bob's phone receives.
            IMessage image = send(bob.id, 257, (IImagePayload p) -> p.setSrc(png.getPath(), false));
            ImageDetail imageSent = (ImageDetail) bobPhone.awaitMessage(5000);
            // The attachment is looked up by the payload's file id, and its bytes on disk are
            // compared with what Bob downloads using the fileId and fileSize from his copy.
            IAttachment big = attachments.getAttachment(((IImagePayload) image.getPayload()).getFileId()).result();
            System.out.println("attachment: picture sent, " + big.getSize() + " bytes " + big.getStatus() + "; Bob fetched the same bytes: "
                    + Arrays.equals(read(big.getPath()), bobPhone.download(imageSent.fileId, (int) imageSent.fileSize)));

            byte[] doc = new byte[50_000];
            new Random(1).nextBytes(doc);
            File report = new File(dir, "report.bin");
            Files.write(report.toPath(), doc);
            // up[1], the upload callback's result, becomes the url of the file link sent next.
            Object[] up = SdkHost.call(cb -> attachments.uploadFile(report.getPath(), (ResultCallback) cb), 20000);
            System.out.println("attachment: uploadFile -> " + up[0] + " " + up[1]);
            send(bob.id, 264, (IFileLinkPayload p) -> {
                p.setTitle("report.bin");
                p.setUrl((String) up[1]);
                p.setFileSize(doc.length);
            });
            FileLinkDetail link = (FileLinkDetail) bobPhone.awaitMessage(5000);
            System.out.println("attachment: file link \"" + link.title + "\"; Bob fetched the same bytes: "
                    + Arrays.equals(doc, bobPhone.download(link.url, (int) link.size)));

            // The recorded file under files/voice becomes the voice payload's source.
            File voice = record(attachments, new File(dir, "voice"));
            send(bob.id, 258, (IVoicePayload p) -> p.setSrc(voice.getPath()));
            VoiceDetail voiceSent = (VoiceDetail) bobPhone.awaitMessage(5000);
            System.out.println("attachment: voice sent, " + voiceSent.fileSize + " bytes; Bob fetched the same bytes: "
                    + Arrays.equals(read(voice.getPath()), bobPhone.download(voiceSent.fileId, (int) voiceSent.fileSize)));

            // Bob sends a picture; Alice downloads it when she opens it.
            List<IMsgReceiveEvent> got = new CopyOnWriteArrayList<>();
            // The observer is set before Bob sends, so his message lands in got for the wait
            // below.
            ZHOpenSDK.getManager(MsgManager.class).observeReceiveMsg(bob.id).setObserver(got::add);
            byte[] photo = new byte[60_000];
            new Random(2).nextBytes(photo);
            // Bob uploads the bytes under "bob-photo" first, then sends an ImageDetail naming that
            // id and size, so Alice's side has a file to fetch.
            bobPhone.upload("bob-photo", photo);
            ImageDetail fromBob = new ImageDetail();
            fromBob.fileId = "bob-photo";
            fromBob.fileSize = photo.length;
            bobPhone.request(Peer.message(alice.id, fromBob));
            SdkHost.idleUntil(() -> !got.isEmpty(), 10000);
            // The first message of the first event gives the file id used to look up the
            // attachment.
            IAttachment photoAtt = attachments.getAttachment(((IImagePayload) got.get(0).getMsgList().get(0).getPayload()).getFileId()).result();
            System.out.println("attachment: getAttachment(Bob's picture) -> " + photoAtt.getStatus() + ", " + photoAtt.getSize() + " bytes");
            AtomicInteger updates = new AtomicInteger();
            // The update observer is attached before downloadAttachment, so status changes during
            // the download are counted.
            attachments.observeAttachmentUpdate(photoAtt).setObserver(a -> updates.incrementAndGet());
            Object[] done = new Object[2];
            AdvancedFuture future = attachments.downloadAttachment(photoAtt, new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    done[0] = 0;
                }

                @Override
                public void onFailed(int code, String error) {
                    done[1] = error;
                    done[0] = code;
                }
            });
            System.out.println("attachment: downloadAttachment returned a future: " + (future != null));
            // Waits for both the callback and at least one update notification.
            SdkHost.idleUntil(() -> done[0] != null && updates.get() > 0, 10000);
            // pause() is called on the finished download only to print what it returns in that
            // state.
            System.out.println("attachment: download -> " + done[0] + ", " + updates.get() + " updates, same bytes: "
                    + Arrays.equals(photo, read(photoAtt.getPath())) + ", now " + attachments.getAttachment(photoAtt.getId()).result().getStatus()
                    + "; pause() once done -> " + future.pause());

            avatar(bobPhone, bob);
        }
        favorites(bob);
    }

    /**
     * Sets Bob's portrait, gets Alice's avatar object for him and waits for one observer report.
     * It then changes the portrait and calls refresh, waiting for a second report and the new
     * bytes at localPath.
     */
    private static void avatar(Peer bobPhone, State.User bob) throws Exception {
        byte[] face = new byte[3000];
        new Random(3).nextBytes(face);
        // face is refilled in place from seed 4 before the second portrait, so the comparison
        // after refresh checks the new content.
        bobPhone.setPortrait("bob-face-1", face);
        AvatarObj avatar = ZHOpenSDK.getManager(AvatarManager.class).getAvatar(bob.id);
        System.out.println("avatar: getAvatar(Bob).getInfo() -> " + avatar.getInfo());
        List<AvatarInfo> told = new CopyOnWriteArrayList<>();
        avatar.observe(false).setObserver(told::add, false);
        SdkHost.idleUntil(() -> told.size() == 1, 10000);
        System.out.println("avatar: observe told, localPath " + avatar.localPath() + ", same bytes: " + Arrays.equals(face, read(avatar.localPath())));
        new Random(4).nextBytes(face);
        bobPhone.setPortrait("bob-face-2", face);
        Object[] r = SdkHost.call(cb -> avatar.refresh((ResultCallback) cb), 10000);
        SdkHost.idleUntil(() -> told.size() == 2, 5000);
        System.out.println("avatar: refresh after Bob's new portrait -> " + r[0] + ", observers told " + told.size()
                + " times, same bytes: " + Arrays.equals(face, read(avatar.localPath())));
    }

    /**
     * Sync is switched off before adding a favorite. The not-synced count is printed before and
     * after the explicit syncFavoriteList, along with both list sizes.
     */
    private static void favorites(State.User bob) throws Exception {
        FavoriteManager favorites = ZHOpenSDK.getManager(FavoriteManager.class);
        ZHOpenSDK.config().functionProfile.isFavoriteSync = false;
        // Prints only the type and message id of the first change reported.
        favorites.observeFavoriteMsgListChange().setObserver(changes -> System.out.println("favorite: observeFavoriteMsgListChange told "
                + changes.get(0).getType() + " " + changes.get(0).getMsg().getId()));
        IMessage keep = send(bob.id, 256, (ITextPayload p) -> p.setContent("keep this"));
        System.out.println("favorite: addFavorite -> " + favorites.addFavorite(keep).code()
                + ", not synced " + favorites.getAllNotSyncFavoriteList().result().size());
        Object[] sync = SdkHost.call(cb -> favorites.syncFavoriteList((ResultCallback) cb), 10000);
        System.out.println("favorite: syncFavoriteList -> " + sync[0] + ", not synced now " + favorites.getAllNotSyncFavoriteList().result().size()
                + ", getFavoriteList " + favorites.getFavoriteList().result().size()
                + ", getFavoriteList(0, 10) " + favorites.getFavoriteList(0, 10).result().size());
        // Looks up the favorite by message id, prints its text, then removes it and prints the
        // list size.
        IFavoriteMsg found = favorites.queryFavoriteMsg(keep.getId()).result();
        System.out.println("favorite: queryFavoriteMsg -> \"" + ((ITextPayload) found.getMsg().getPayload()).getContent() + "\"");
        System.out.println("favorite: removeFavoriteMsg -> " + favorites.removeFavoriteMsg(found).code()
                + ", getFavoriteList " + favorites.getFavoriteList().result().size());
    }

    /**
     * Creates a payload of the given type through MsgManager, lets fill set its fields and
     * addresses a new message to a ZHUser with id to. It sends the message, waiting up to 20000
     * ms, and returns it so callers can read its payload or id.
     */
    private static <T extends IMsgPayload> IMessage send(long to, int type, Consumer<T> fill) {
        MsgManager msgs = ZHOpenSDK.getManager(MsgManager.class);
        T p = msgs.<T>newPayload(type).result();
        fill.accept(p);
        ZHUser actor = new ZHUser();
        actor.setId(to);
        IMessage msg = msgs.newMsg(actor, p).result();
        print("sendMsg(" + type + ")", SdkHost.call(cb -> msgs.sendMsg(msg, (ResultCallback) cb), 20000));
        return msg;
    }

    /** Records one second from the microphone (a 440 Hz tone stands in for it). */
    private static File record(AttachmentManager attachments, File dir) {
        // The returned counter tracks microphone reads. Recording stops only after more than 10
        // reads.
        AtomicInteger reads = SdkHost.toneMicrophone();
        List<String> events = new CopyOnWriteArrayList<>();
        IVoiceRecorder recorder = attachments.getVoiceRecord(dir.getPath(), new IVoiceRecorderListener() {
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
                events.add("level");
            }

            @Override
            public void onRecordingStopped() {
                events.add("stopped");
            }
        }).result();
        recorder.startRecord();
        SdkHost.idleUntil(() -> reads.get() > 10, 10000);
        recorder.stopRecord();
        SdkHost.idleUntil(() -> events.contains("stopped"), 10000);
        File amr = new File(recorder.getVoicePath());
        // Prints the first and last events, the number of level callbacks between them, and the
        // file's name and size.
        System.out.println("attachment: getVoiceRecord -> " + events.get(0) + ", " + events.stream().filter("level"::equals).count()
                + " levels, " + events.get(events.size() - 1) + "; " + amr.getName() + " " + amr.length() + " bytes");
        return amr;
    }

    /**
     * Returns null for a null path, so Arrays.equals compares against null instead of throwing.
     */
    private static byte[] read(String path) throws Exception {
        return path == null ? null : Files.readAllBytes(new File(path).toPath());
    }

    private static void print(String step, Object[] r) {
        // A code of 0 prints ok; anything else prints the code with r[1], the error text.
        System.out.println("attachment: " + step + " -> " + (Integer.valueOf(0).equals(r[0]) ? "ok" : r[0] + " " + r[1]));
    }
}
