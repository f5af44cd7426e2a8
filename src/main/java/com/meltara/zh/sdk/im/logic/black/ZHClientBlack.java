/*
 * IM client subclass whose init prepares the common database, then saves or restores the ZHConfig.
 * It then sets up logging and tracing, starts app state watching, and registers each service
 * implementation under its interface class before reporting success. The config is stored as a
 * Record-serialised string under the "Zh_Config" key of the System settings module, so a later
 * init that receives no config can rebuild it. The static accessors cast the shared ZHIMClient
 * instance, so they work only once that instance is a ZHClientBlack.
 */
package com.meltara.zh.sdk.im.logic.black;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.meltara.zh.sdk.baselib.api.ZHEnvironment;
import com.meltara.zh.sdk.baselib.api.ZHInitListener;
import com.meltara.zh.sdk.baselib.record.MalformedRecordException;
import com.meltara.zh.sdk.baselib.record.Record;
import com.meltara.zh.sdk.baselib.utils.GlobalConf;
import com.meltara.zh.sdk.frame.SystemConfig;
import com.meltara.zh.sdk.frame.ZHConfig;
import com.meltara.zh.sdk.frame.router.Router;
import com.meltara.zh.sdk.frame.statistics.LogcatFileManager;
import com.meltara.zh.sdk.frame.utils.ZLog;
import com.meltara.zh.sdk.im.framework.ZHIMClient;
import com.meltara.zh.sdk.im.logic.black.database.DbManager;
import com.meltara.zh.sdk.im.logic.black.database.setting.ImComSet;
import com.meltara.zh.sdk.im.logic.black.service.CmbServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.SessionThemeServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.api.AttachmentService;
import com.meltara.zh.sdk.im.logic.black.service.api.AvatarService;
import com.meltara.zh.sdk.im.logic.black.service.api.ChatMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.CmdMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.EmotionService;
import com.meltara.zh.sdk.im.logic.black.service.api.ExternalMsgService;
import com.meltara.zh.sdk.im.logic.black.service.api.FavoriteService;
import com.meltara.zh.sdk.im.logic.black.service.api.FriendService;
import com.meltara.zh.sdk.im.logic.black.service.api.GroupService;
import com.meltara.zh.sdk.im.logic.black.service.api.KeyboardItemService;
import com.meltara.zh.sdk.im.logic.black.service.api.NotifyService;
import com.meltara.zh.sdk.im.logic.black.service.api.PublicService;
import com.meltara.zh.sdk.im.logic.black.service.api.PushConfigService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionService;
import com.meltara.zh.sdk.im.logic.black.service.api.SessionThemeService;
import com.meltara.zh.sdk.im.logic.black.service.api.SettingService;
import com.meltara.zh.sdk.im.logic.black.service.api.StoreService;
import com.meltara.zh.sdk.im.logic.black.service.api.SystemService;
import com.meltara.zh.sdk.im.logic.black.service.api.Tester;
import com.meltara.zh.sdk.im.logic.black.service.api.UserAccountService;
import com.meltara.zh.sdk.im.logic.black.service.api.UserService;
import com.meltara.zh.sdk.im.logic.black.service.api_cmb.CmbService;
import com.meltara.zh.sdk.im.logic.black.service.attachment.AttachmentServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.avatar.AvatarServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.cmdmsg.CmdMsgServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.favorite.FavoriteServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.friend.FriendEventReceiver;
import com.meltara.zh.sdk.im.logic.black.service.friend.FriendServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.group.GroupServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.keyboarditem.KeyboardItemServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.ChatMsgServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.EmotionServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.ExternalMsgReceiveServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.message.MsgDispatcher;
import com.meltara.zh.sdk.im.logic.black.service.notify.NotifyServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.notify.PushConfigServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicEventReceiver;
import com.meltara.zh.sdk.im.logic.black.service.publicplatform.PublicServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.session.SessionServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.setting.SettingServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.system.AppStateWatcher;
import com.meltara.zh.sdk.im.logic.black.service.system.StoreServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.system.SystemServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.system.UserAccountServiceImpl;
import com.meltara.zh.sdk.im.logic.black.service.user.UserServiceImpl;
import com.meltara.zh.sdk.im.protocol.group.GroupEventReceiver;
import com.meltara.zh.sdk.im.protocol.message.DataReceiver;
import com.meltara.zh.sdk.im.protocol.message.MsgEventReceiver;
import com.meltara.zh.sdk.im.protocol.message.MsgReceiver;
import com.meltara.zh.sdk.im.protocol.system.SystemEventReceiver;
import com.meltara.zh.sdk.im.transport.CinClient;
import com.meltara.zh.sdk.im.transport.CinClientTracer;

public final class ZHClientBlack extends ZHIMClient {

	private static final String TAG = ZHClientBlack.class.getSimpleName();

	/**
	 * Casts whatever getInstance returns; if the shared instance is another ZHIMClient subclass,
	 * this throws ClassCastException.
	 */
	public static ZHClientBlack get() {
		return (ZHClientBlack) getInstance();
	}

	/**
	 * Looks up through getService on the shared instance; the keys are the interface classes
	 * passed to register in initServices.
	 */
	public static <T> T service(Class<T> cls) {
		return get().getService(cls);
	}

	public static ZHConfig config() {
		return get().config;
	}

	public static Context getAppContext() {
		return get().context;
	}

	/**
	 * Registers each implementation under its interface class. The config must be non-null here
	 * because notifyConfig and emotionConfig are read from it; the notify service also receives
	 * the context.
	 */
	private void initServices(ZHConfig config) {
		register(PushConfigService.class, new PushConfigServiceImpl());
		register(CmbService.class, new CmbServiceImpl());
		register(Tester.class, new Tester.Impl());
		register(SessionThemeService.class, new SessionThemeServiceImpl());
		/* service */
		register(NotifyService.class, new NotifyServiceImpl(context, config.notifyConfig));
		register(SessionService.class, new SessionServiceImpl());
		register(PublicService.class, new PublicServiceImpl());
		register(FavoriteService.class, new FavoriteServiceImpl());
		register(SettingService.class, new SettingServiceImpl());
		register(UserAccountService.class, new UserAccountServiceImpl());
		register(EmotionService.class, new EmotionServiceImpl(config.emotionConfig));
		register(KeyboardItemService.class, new KeyboardItemServiceImpl());

		/* im */
		register(FriendService.class, new FriendServiceImpl());
		register(UserService.class, new UserServiceImpl());
		register(PublicService.class, new PublicServiceImpl());
		register(GroupService.class, new GroupServiceImpl());
		register(AvatarService.class, new AvatarServiceImpl());
		register(CmdMsgService.class, new CmdMsgServiceImpl());
		register(ChatMsgService.class, new ChatMsgServiceImpl());
		register(ExternalMsgService.class, new ExternalMsgReceiveServiceImpl());

		/* attachment */
		register(AttachmentService.class, new AttachmentServiceImpl());
		register(StoreService.class, new StoreServiceImpl());

		/* system */
		register(SystemService.class, new SystemServiceImpl());

		/* other */
		new MsgDispatcher();
		new MsgReceiver();
		new MsgEventReceiver();
		new DataReceiver();
		new GroupEventReceiver();
		new SystemEventReceiver();
		new PublicEventReceiver();
		new FriendEventReceiver();
	}

	/**
	 * Runs setup in a fixed order: database, config, logging and tracing, app state watcher,
	 * services, and only then the listener's onSuccess. onSuccess is called unconditionally, so
	 * the listener must not be null. No failure path reaches the listener; an exception from any
	 * step propagates out of init instead.
	 */
	@Override
	protected void init(Context context, ZHConfig zhConfig, ZHInitListener listener) {

		// 初始化数据库
		DbManager.getInstance().initComDb();

		// 存配置, 无配置时读取已存的配置
		if(zhConfig != null) {
			// The save is posted to the work handler, so it may finish after init returns; the
			// config passed in is used right away regardless.
			saveConfig(zhConfig);
		} else {
			// Returns null both when nothing was saved and when the saved string fails to parse.
			zhConfig = recoverConfig();
		}

		// A null config is only logged; init carries on and passes it to SystemConfig.init and
		// initServices.
		if(zhConfig == null) {
			Log.e(TAG, "zhConfig: null");
		}

		// 初始化日志工具
        SystemConfig.init(this.context, zhConfig, false);
		// The logcat file manager runs in every environment except PRD.
		if(GlobalConf.ENV != ZHEnvironment.PRD) {
			LogcatFileManager.inst().startLogcatManager();
		}
        CinClient.setTracer(new CinClientTracer());

        // 后台状态监听
		AppStateWatcher.start();

		// 初始化所有的service
		initServices(zhConfig);

		listener.onSuccess();
	}

	private void saveConfig(final ZHConfig config) {
		// The Runnable captures config, hence the final parameter. Serialisation and the settings
		// write both happen on the work handler's thread, not the caller's.
		Router.inst().getWorkHandler().post(new Runnable() {
			@Override
			public void run() {
				Record.RecordWriter writer = Record.getWriter();
				config.writeTo(writer);
				// The record bytes become a string in the platform default charset, and
				// recoverConfig turns it back with getBytes, also in the default charset.
				String json = new String(writer.toBytes());
				ZLog.I(TAG, "save:" + json);
				ImComSet.get(ImComSet.ComModule.System).put("Zh_Config", json);
			}
		});
	}

	private ZHConfig recoverConfig() {
		// With an empty default, a missing key and a stored empty string are treated alike and
		// both yield null.
		String json = ImComSet.get(ImComSet.ComModule.System).getString("Zh_Config","");
		if(!TextUtils.isEmpty(json)) {
			ZLog.I(TAG, "recover:" + json);
			Record.RecordReader reader = Record.getReader(json.getBytes());
			ZHConfig config = new ZHConfig();
			try {
				config.readFrom(reader);
				return config;
			} catch (MalformedRecordException e) {
				// A malformed record is printed and swallowed, so init continues as if no config
				// had ever been saved.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

}
