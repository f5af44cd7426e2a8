/*
 * Covers the two login round trips: a challenge request and the logon request. The outer abstract
 * class holds the callbacks for both, and each of the two inner brokers needs an outer instance to
 * be created. Each builds its request from a CinUser and reports back through those callbacks. The
 * logon request signs the user id, token, server key and password with MD5, and it attaches device
 * details, push tokens and optional position data. Logon failures are split by response code into
 * not-available, not-supported and generic failure.
 */
package com.meltara.zh.sdk.im.protocol.system;

import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.cinmessage.CinHeader;
import com.meltara.zh.sdk.baselib.cinmessage.CinHelper;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.OperationEvent;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.protocol.ZHBroker;
import com.meltara.zh.sdk.im.protocol.system.model.CinUser;
import com.meltara.zh.sdk.im.protocol.system.model.LoginResponse;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class LoginBroker {

    private static final byte EVENT_CHALLENGE = 1;
    private static final byte EVENT_LOGON = 2;

    /**
     * 获取挑战串
     * @param data 挑战串内容
     */
    public abstract void onChallengeOk(byte[] data);

    /**
     * 获取挑战串失败
     */
    public abstract void onChallengeFailed();

    /**
     * Sends the user id and language with the challenge event, and hands back the raw bytes of
     * header 18 from the reply.
     */
    public class ChallengeBroker extends ZHBroker {
        private CinUser user;

        public ChallengeBroker(CinUser user) {
            this.user = user;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 7);
            request.addHeader(new CinHeader((byte) 13, EVENT_CHALLENGE));
            request.addHeader(new CinHeader((byte) 1, user.getUserId()));
            request.addHeader(new CinHeader((byte) 26, user.getLanguage()));
            return request;
        }

        @Override
        public void onResponseOk(CinResponse response) {
            onChallengeOk(response.getBytesHeader((byte) 18));
        }

        @Override
        public void onRespNotOk(byte errCode, CinResponse response) {
            onChallengeFailed();
        }
    }

    /**
     * 登陆成功
     */
    public abstract void onLogonOk(LoginResponse response);

    /**
     * 登陆失败
     *
     * @param message 服务器提供的失败提示消息
     */
    public abstract void onNotAvailable(String message);

    /**
     * 服务器返回暂不支持该设备接入时的处理
     */
    public abstract void onNotSupport();

    /**
     * 登陆失败
     */
    public abstract void onLogonFailed();

    /**
     * 发起登录请求
     */
    public class LogonBroker extends ZHBroker {
        private CinUser user;

        public LogonBroker(CinUser user) {
            this.user = user;
        }

        @Override
        public CinRequest createRequest() {
            CinRequest request = new CinRequest((byte) 7);
            request.addHeader(new CinHeader((byte) 13, EVENT_LOGON));
            request.addHeader(new CinHeader((byte) 1, user.getUserId()));
            request.addHeader(new CinHeader((byte) 26, user.getLanguage()));
            request.addHeader(new CinHeader((byte) 23, user.getManufacture()));
            request.addHeader(new CinHeader((byte) 10, user.getClientType()));
            request.addHeader(new CinHeader((byte) 21, user.getClientVersion()));
            request.addHeader(new CinHeader((byte) 19, user.getOem()));
            request.addHeader(new CinHeader((byte) 20, user.getDeviceId()));
            byte[] signature = calculatePwd(user);
            request.addHeader(new CinHeader((byte) 8, signature));
            // This access message becomes the request body. Only a position value that contains a
            // comma is split, at its first comma; for example, "116.4,39.9" gives header 1 "116.4"
            // and header 2 "39.9". Without a comma, no position headers are added.
            CinMessage accessMsg = new CinMessage((byte) 1);
            // 位置信息格式为"经度,纬度"
            if(!TextUtils.isEmpty(user.getPositionInfo()) && user.getPositionInfo().contains(",")) {
                int index = user.getPositionInfo().indexOf(',');
                CinHeader cinHeader = new CinHeader((byte) 1, user.getPositionInfo().substring(0, index));
                CinHeader cinHeaderLa = new CinHeader((byte) 2, user.getPositionInfo().substring(index + 1));
                accessMsg.addHeader(cinHeader);
                accessMsg.addHeader(cinHeaderLa);
            }
            accessMsg.addHeader(new CinHeader((byte) 3, "Android"));
            accessMsg.addHeader(new CinHeader((byte) 4, user.getModel()));
            accessMsg.addHeader(new CinHeader((byte) 5, user.getRelease()));
            accessMsg.addHeader(new CinHeader((byte) 6, user.getIMEI()));
            accessMsg.addHeader(new CinHeader((byte) 7, user.getHwToken()));
            accessMsg.addHeader(new CinHeader((byte) 8, user.getXmToken()));
            accessMsg.addHeader(new CinHeader((byte) 9, user.getOppoToken()));
            accessMsg.addHeader(new CinHeader((byte) 10, user.getMzToken()));
            accessMsg.addHeader(new CinHeader((byte) 11, user.getVivoToken()));
            request.addBody(accessMsg.toBytes());
            return request;
        }

        /**
         * 签名 = MD5(userId字节 + token + serverKey) + MD5(password)
         */
        private byte[] calculatePwd(CinUser user) {

            // Returns null if the runtime offers no MD5 algorithm; otherwise the result is always
            // 32 bytes.
            MessageDigest messageDigest = null;
            try {
                messageDigest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                return null;
            }

            // The user id bytes, token and server key put below must fit in 64 bytes in total, or
            // put throws BufferOverflowException.
            ByteBuffer byteBuffer = ByteBuffer.allocate(64);
            // Counts the significant bytes of userId. For 4660 (0x1234), numberOfLeadingZeros is
            // 51 and 51/8 is 6, so len is 2. A userId of 0 gives len 0, and any negative id gives
            // 8.
            int len = 8 - Long.numberOfLeadingZeros(user.getUserId()) / 8;
            byte[] userIdBuf = new byte[len];
            int i = 0;
            while (i < len) {
                // Writes those bytes least significant first, so 0x1234 becomes 0x34 followed by
                // 0x12.
                userIdBuf[i] = (byte) (user.getUserId() >>> i * 8);
                i++;
            }
            byteBuffer.put(userIdBuf);
            byteBuffer.put(CinHelper.toByteArray(user.getToken()));
            byteBuffer.put(CinHelper.toByteArray(user.getServerKey()));

            // position() equals the number of bytes written, so flip followed by get copies
            // exactly that prefix and none of the unused capacity.
            byte[] targetArray = new byte[byteBuffer.position()];
            ((Buffer) byteBuffer).flip();
            byteBuffer.get(targetArray, 0, targetArray.length);
            byte[] dynamicKey = messageDigest.digest(targetArray);

            // Two 16-byte MD5 digests fill the 32-byte buffer exactly, so array() returns the
            // whole signature with no padding.
            ByteBuffer sign = ByteBuffer.allocate(32);
            sign.put(dynamicKey);
            // digest(byte[]) resets the MessageDigest after the first hash, so the same instance
            // hashes the password from a clean state.
            sign.put(messageDigest.digest(CinHelper.toByteArray(user.getPassword())));
            return sign.array();
        }

        @Override
        public void onResponseOk(CinResponse response) {
            LoginResponse loginResponse = new LoginResponse();
            // A missing header 12 gives an expire of 300; the other fields default to 0, false or
            // an empty zone.
            loginResponse.expire = (int) response.getInt64Header((byte) 12, 300L);
            int changDevice = (int) response.getInt64Header((byte) 19, 0);
            // Only a value of 1 counts as a device change, and the raw number is also logged with
            // the login event.
            loginResponse.isChangeDevice = changDevice == 1;
            loginResponse.isPcOnline = (int) response.getInt64Header((byte) 24, 0) == 1;
            loginResponse.pcLastOnlineTime = response.getInt64Header((byte) 25, 0);
            loginResponse.responseTime = response.getInt64Header((byte) -5, 0);
            loginResponse.serverReceiveTime = response.getInt64Header((byte) 21, 0);
            loginResponse.zone = response.getStringHeader((byte) -78, "");
            ZhLog.operate(ZhLog.OprBuilder.create(OperationEvent.LOGIN).param(String.valueOf(changDevice)));
            onLogonOk(loginResponse);

        }

        @Override
        public void onRespNotOk(byte errCode, CinResponse response) {
            // A null response always ends in onLogonFailed. Otherwise, response code -127 passes
            // the server's error message to onNotAvailable, -123 goes to onNotSupport, and any
            // other code goes to onLogonFailed.
            if(null == response) {
                onLogonFailed();
            }else {
                if (response.isResponseCode((byte) -127)) {
                    onNotAvailable(response.getErrMsg());
                } else if (response.isResponseCode((byte) -123)) {
                    //服务器返回暂不支持设备接入
                    onNotSupport();
                } else {
                    onLogonFailed();
                }
            }
        }
    }
}
