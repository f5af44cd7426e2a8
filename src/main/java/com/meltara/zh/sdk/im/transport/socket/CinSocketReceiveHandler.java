/*
 * Sorts parsed messages into requests and responses. For a request it creates a transaction
 * through the socket's manager and passes it straight to CinRequestReceiveHandler on the read
 * thread. A response is matched to its transaction by key and queued to
 * CinSocketHandlerThreadPool, so responses are handled off the read thread.
 */
package com.meltara.zh.sdk.im.transport.socket;

import com.meltara.zh.sdk.baselib.cinmessage.CinMessage;
import com.meltara.zh.sdk.baselib.cinmessage.CinMessageType;
import com.meltara.zh.sdk.baselib.cinmessage.CinRequest;
import com.meltara.zh.sdk.baselib.cinmessage.CinResponse;
import com.meltara.zh.sdk.baselib.log.ErrorCode;
import com.meltara.zh.sdk.baselib.log.ZhLog;
import com.meltara.zh.sdk.im.transport.CinClient;
import com.meltara.zh.sdk.im.transport.cintransaction.CinTransaction;

public class CinSocketReceiveHandler implements ICinSocketReceiveHandler {

    private CinSocket _socket;
    private CinRequestReceiveHandler _handler;


    public CinSocketReceiveHandler(CinSocket socket) {
        super();
        _socket = socket;
    }

    public void setRequestReceiver(CinRequestReceiveHandler receiveHandler){
        _handler = receiveHandler;
    }

    public void received(CinMessage message) {
        if(message.isMessageType(CinMessageType.CinRequest)) {
            requestReceived(message.toRequest());
        } else {
            responseReceived(message.toResponse());
        }
    }

    private void requestReceived(CinRequest request) {
        CinClient.getTracer().info("CinStack", "Receive Request\r\n" + request);
        CinTransaction trans = _socket.getManager().create(request, null);
        // If no request receiver has been set, the request is dropped and no response is sent.
        if(_handler != null) {
            _handler.onRequestReceived(trans);
        }
    }

    private void responseReceived(CinResponse response) {
        try {
            if(_socket.getManager() != null) {
                // get may return null when no transaction matches the key. The task is still
                // queued and then skipped by the handler thread.
                CinSocketHandlerThreadPool.addTask(response, _socket.getManager().get(response.getKey()));
            }
        }catch (Exception e){
            String resStr = null;
            if(response != null){
                resStr = response.toString();
            }
            ZhLog.error(ZhLog.ErrBuilder.create(ErrorCode.SYS_ENV_SUBTYPE_INTERNAL_INTERFACE)
                    .content("Socket接收返回值任务添加异常,response=" + resStr).stack(e));
        }
    }

}
