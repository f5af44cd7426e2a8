/*
 * Static entry points for public account operations. Each one builds a single request object and
 * either sends it through SystemService or starts a paged request that sends itself.
 * refreshFollowedPublicList and refreshPublicInfo carry @ReqMerge and do not send directly: they
 * package their arguments and a JoinPoint into a closure and hand it to
 * ReqMergeAspect.aroundRequest. Their request goes out only when that closure's run calls the
 * matching Body method. All calls share the static JoinPoint parts built at class load and the
 * lazily cached annotations.
 */
package com.meltara.zh.sdk.im.logic.black.service.publicplatform;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.im.aop.ReqMerge;
import com.meltara.zh.sdk.im.aop.ReqMergeAspect;
import com.meltara.zh.sdk.im.api.publicplatform.RefreshResult;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublic;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHPublicMenu;
import com.meltara.zh.sdk.im.protocol.ZHBroker;

import java.lang.annotation.Annotation;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

class PublicWorker {


    static {
        // The static block comes before the field declarations, so those fields must keep no
        // initializers; in textual order an initializer would run after preClinit and overwrite
        // the values it set.
        preClinit();
    }

    private static JoinPoint.StaticPart refreshFollowedPoint;
    private static JoinPoint.StaticPart refreshPublicInfoPoint;
    private static Annotation refreshFollowedAnnotation;
    private static Annotation refreshPublicInfoAnnotation;

    private static void preClinit() {
        // The strings given to makeMethodSig name each advised method, its declaring class and its
        // parameter types and names; they must be kept in step if those methods are renamed or
        // change parameters.
        Factory factory = new Factory("PublicWorker.java", PublicWorker.class);

        refreshFollowedPoint = factory.makeSJP("method-execution", factory.makeMethodSig("8", "refreshFollowedPublicList", "com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicWorker", "long:com.meltara.zh.sdk.baselib.api.ResultCallback", "usrId:callback", "", "void"), 28);
        refreshPublicInfoPoint = factory.makeSJP("method-execution", factory.makeMethodSig("8", "refreshPublicInfo", "com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicWorker", "long:long:com.meltara.zh.sdk.baselib.api.ResultCallback", "usrId:publicId:callback", "", "void"), 44);
    }

    static void searchPublic(long usrId,long publicId, String keyword, int offset, int count, ResultCallback<List<ZHPublic>> callback) {
        sendRequest(new PublicSearchReq(usrId,publicId, keyword, offset, count, callback));
    }

    static void refreshTotalPublicList(long usrId, int keep, ResultCallback<RefreshResult> callback) {
        new TotalPublicListByPageReq(usrId, keep, callback).start();
    }

    static void refreshCommendPublicList(long usrId, ResultCallback<List<ZHPublic>> callback) {
        sendRequest(new PublicRecommendListReq(usrId, callback));
    }

    // Woven around-advice: the body runs through ReqMergeAspect
    @ReqMerge
    static void refreshPublicInfo(long usrId, long publicId, ResultCallback<ZHPublic> callback) {
        try {
            // The args layout (usrId, publicId, callback, joinPoint) is the state that
            // RefreshPublicInfoClosure reads back by index, so the two must change together.
            JoinPoint joinPoint = Factory.makeJP(refreshPublicInfoPoint, null, null, new Object[]{Conversions.longObject(usrId), Conversions.longObject(publicId), callback});
            Object[] args = new Object[4];
            args[0] = Conversions.longObject(usrId);
            args[1] = Conversions.longObject(publicId);
            args[2] = callback;
            args[3] = joinPoint;
            Annotation annotation = refreshPublicInfoAnnotation;
            // The annotation is looked up by reflection on first use and then cached; a signature
            // change that breaks getDeclaredMethod throws NoSuchMethodException, which rethrow
            // passes on unchecked.
            if (annotation == null) {
                annotation = PublicWorker.class.getDeclaredMethod("refreshPublicInfo", new Class[]{Long.TYPE, Long.TYPE, ResultCallback.class}).getAnnotation(ReqMerge.class);
                refreshPublicInfoAnnotation = annotation;
            }
            ReqMergeAspect.aspectOf().aroundRequest(new RefreshPublicInfoClosure(args).linkClosureAndJoinPoint(65536), (ReqMerge) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static void refreshPublicMenuList(long usrId, long pid, ResultCallback<List<ZHPublicMenu>> callback) {
        sendRequest(new RefreshPublicMenuListReq(usrId, pid, callback));
    }

    static void follow(long usrId, long publicId, boolean isOpen, ResultCallback<Void> callback) {
        sendRequest(new FollowPublicReq(usrId, publicId, isOpen, callback));
    }

    static void setDND(long usrId, long publicId, boolean isOpen, ResultCallback<Void> callback) {
        sendRequest(new SetPublicDNDReq(usrId, publicId, isOpen, callback));
    }

    static void setReceiveMsg(long usrId, long publicId, boolean isOpen, ResultCallback<Void> callback) {
        sendRequest(new SetPublicReceiveMsgReq(usrId, publicId, isOpen, callback));
    }

    static void sendMenuMsg(long usrId, long pid, String json, ResultCallback<Void> callback) {
        sendRequest(new SendMenuMsgReq(usrId, pid, json, callback));
    }

    /**
     * A null broker is ignored rather than sent.
     */
    private static void sendRequest(ZHBroker broker) {
        if (broker != null) {
            SystemService service = ZHClientBlack.service(SystemService.class);
            service.sendRequest(broker);
        }
    }

    /**
     * Reached from RefreshPublicInfoClosure.run with the values packed in refreshPublicInfo.
     */
    static final void refreshPublicInfoBody(long userId, long publicId, ResultCallback callback, JoinPoint joinPoint) {
        sendRequest(new RefreshPublicInfoReq(userId, publicId, callback));
    }

    // Woven around-advice: the body runs through ReqMergeAspect
    @ReqMerge
    static void refreshFollowedPublicList(long usrId, ResultCallback<Integer> callback) {
        try {
            // Same pattern as refreshPublicInfo, with the state (usrId, callback, joinPoint) that
            // RefreshFollowedClosure unpacks.
            JoinPoint joinPoint = Factory.makeJP(refreshFollowedPoint, null, null, Conversions.longObject(usrId), callback);
            Object[] args = new Object[3];
            args[0] = Conversions.longObject(usrId);
            args[1] = callback;
            args[2] = joinPoint;
            Annotation annotation = refreshFollowedAnnotation;
            if (annotation == null) {
                annotation = PublicWorker.class.getDeclaredMethod("refreshFollowedPublicList", new Class[]{Long.TYPE, ResultCallback.class}).getAnnotation(ReqMerge.class);
                refreshFollowedAnnotation = annotation;
            }
            ReqMergeAspect.aspectOf().aroundRequest(new RefreshFollowedClosure(args).linkClosureAndJoinPoint(65536), (ReqMerge) annotation);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final static void refreshFollowedPublicListBody(long usrId, ResultCallback callback, JoinPoint joinPoint) {
        // This request is started rather than sent here; start sends the first page itself.
        PublicListByPageReq req = new PublicListByPageReq(usrId, callback);
        req.start();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so any Throwable, checked or not, is
        // thrown without a throws clause. No value is ever returned; the return type only lets
        // callers write throw rethrow(...) to end a catch block.
        throw (T) thrown;
    }

}
