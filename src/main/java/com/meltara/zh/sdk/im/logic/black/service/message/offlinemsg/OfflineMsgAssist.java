/*
 * Drives offline fetching of chat and public account messages, then syncs read state for sessions
 * that still have unread messages. Each fetch reports through its callback and, when asked to
 * redo, schedules one more fetch. The generation counter is bumped whenever a login event is
 * neither connected nor connecting, which makes any such pending repeat do nothing. The
 * constructor registers the instance for LoginEvent so onLoginFail receives those events.
 */
package com.meltara.zh.sdk.im.logic.black.service.message.offlinemsg;

import com.meltara.zh.sdk.baselib.api.ResultCallback;
import com.meltara.zh.sdk.baselib.api.SimpleCallback;
import com.meltara.zh.sdk.baselib.api.ZHResult;
import com.meltara.zh.sdk.baselib.magi.task.impl.ZhTaskMaker;
import com.meltara.zh.sdk.im.api.message.constant.MsgActorType;
import com.meltara.zh.sdk.im.api.system.constant.LoginStatus;
import com.meltara.zh.sdk.im.api.system.constant.OfflineMSGNotice;
import com.meltara.zh.sdk.im.logic.black.ZHClientBlack;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHSession;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.IChatMsgHandler;
import com.meltara.zh.sdk.im.logic.black.service.dispatch.ServiceRouter;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgWorker;
import com.meltara.zh.sdk.im.logic.black.service.session.event.ReadSyncInfo;
import com.meltara.zh.sdk.im.logic.black.service.system.event.LoginEvent;
import com.meltara.zh.sdk.im.logic.black.service.system.event.OfflineMsgNoticeEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.meltara.zhaohu.godseye.GodsEye;
import org.meltara.zhaohu.godseye.annotation.ActionToken;
import org.meltara.zhaohu.godseye.annotation.Observer;

@Observer("OfflineMsgAssist")
public class OfflineMsgAssist {

	private ScheduledExecutorService mScheduler;

	/**
	 * Bumped by destroyTimer; a fetch captures it at start, and its scheduled repeat runs only if
	 * it is unchanged. volatile so the scheduled task sees the latest value.
	 */
	private volatile int mTimerGeneration;

	public OfflineMsgAssist() {
		GodsEye.global().watch(GodsEye.focusOn(LoginEvent.class)).assignTo(this);
	}

	private synchronized void destroyTimer() {
		mTimerGeneration++;
		if (mScheduler != null) {
			if (!mScheduler.isShutdown()) {
				mScheduler.shutdown();
				mScheduler = null;
			}
		}
	}

	private synchronized void schedule(final ZhTaskMaker.Task task) {
		// Submits the task through ZhTaskMaker with 10 seconds as its time argument.
		ZhTaskMaker.getInstance()
				.submitDisposable(task, 10, TimeUnit.SECONDS)
				.schedule();
	}

	@ActionToken(action = "*")
	void onLoginFail(LoginEvent event) {
		// Any status other than connected or connecting invalidates pending repeats.
		if (event.getLoginStatus() != LoginStatus.CONNECT_SUCCESS && event.getLoginStatus() != LoginStatus.CONNECTING) {
			//未连接成功时销毁定时器
			destroyTimer();
		}
	}

	public void fetchChatMsg(final long selfId, final boolean isRedo, final ResultCallback<Void> callback) {
		final int generation = mTimerGeneration;
		new GetChatMsgReq(selfId, new SimpleCallback<List<ReadSyncInfo>>() {
			@Override
			protected void onResult(int errorCode, Object errorMsg) {
				// The fetch-over notice is published whether the fetch succeeded or not.
				GodsEye.global().publish(GodsEye.possessOn(new OfflineMsgNoticeEvent(OfflineMSGNotice.FETCH_MSG_OVER)));

				List<Long> targetIds = new ArrayList<>();
				if (errorCode == 0) {
					// On success the second argument carries the read sync list; on failure it is
					// cast to a String message further down.
					List<ReadSyncInfo> readList = (List<ReadSyncInfo>)errorMsg;

					ServiceRouter.getHandler(IChatMsgHandler.class).onReadSync(readList);

					for (ReadSyncInfo info : readList) {
						targetIds.add(info.getTargetId());
					}
				}

				// Sessions already covered by the read sync are excluded, so only other unread
				// chats are synced; after a failure nothing is excluded.
				syncReadMsg(selfId, targetIds, false);

				if (isRedo) {
					// The repeat passes isRedo false and the empty callback, so each call
					// schedules at most one follow-up.
					schedule(new ZhTaskMaker.Task() {
						@Override
						public Object work() {
							if (generation == mTimerGeneration) {
								fetchChatMsg(selfId, false, ResultCallback.EMPTY_CALLBACK);
							}
							return null;
						}

						@Override
						public void onError(Exception e) {

						}
					});
				}

				if (errorCode == 0) {
					callback.onSuccess(null);
				} else {
					callback.onFailed(errorCode, (String)errorMsg);
				}
			}
		}).start();
	}

	public void fetchPublicMsg(final long selfId, final boolean isRedo, final ResultCallback<Void> callback) {
		final int generation = mTimerGeneration;
		// Both requests below share this callback, created with 2, one per request; onOver holds
		// the read sync, the optional repeat and the success report.
		ResultCallback<Void> onceCallback = new ResultCallback.OnlyOnce<Void>(2) {
			@Override
			public void onOver() {
				// Public sessions are synced with nothing excluded, since no read sync list comes
				// back on this path.
				syncReadMsg(selfId, new ArrayList<Long>(), true);

				if (isRedo) {
					schedule(new ZhTaskMaker.Task() {
						@Override
						public Object work() {
							if (generation == mTimerGeneration) {
								fetchPublicMsg(selfId, false, ResultCallback.EMPTY_CALLBACK);
							}
							return null;
						}

						@Override
						public void onError(Exception e) {

						}
					});
				}

				// The caller's callback only ever receives success from this method.
				callback.onSuccess(null);
			}
		};

		new GetPublicMsgReq(selfId, onceCallback).start();

		new GetPublicNotifyReq(selfId, onceCallback).start();
	}

	private void syncReadMsg(long selfId, List<Long> exclude, boolean isPublicOnly) {
		// Nothing happens unless read sync is enabled in the function profile.
		if (ZHClientBlack.config().functionProfile.isSyncRead) {
			List<MsgActorType> typeList = new ArrayList<>();
			if (isPublicOnly) {
				typeList.add(MsgActorType.PUBLIC_PLATFORM);
			} else {
				typeList.add(MsgActorType.SINGLE);
				typeList.add(MsgActorType.GROUP);
			}
			ZHResult<List<ZHSession>> result = ZHClientBlack.service(SessionService.class).querySessionsByType(typeList);
			if (result.isSuc()) {
				List<Long> targetIds = new ArrayList<>();
				for (ZHSession session : result.result()) {
					// Keeps sessions not in exclude that have at least one unread message; if none
					// are left, no request is sent.
					if (!exclude.contains(session.getTargetId()) && session.getUnreadCount() > 0) {
						targetIds.add(session.getTargetId());
					}
				}
				if (!targetIds.isEmpty()) {
					MsgWorker.synReadMsg(selfId, targetIds, new SimpleCallback<List<ReadSyncInfo>>() {
						@Override
						public void onSuccess(List<ReadSyncInfo> response) {
							if (response != null && !response.isEmpty()) {
								ServiceRouter.getHandler(IChatMsgHandler.class).onReadSync(response);
							}
						}
					});
				}
			}
		}
	}
}
