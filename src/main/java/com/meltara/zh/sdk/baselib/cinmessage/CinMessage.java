/*
 * Holds one CIN message: a method byte, headers grouped by type byte, and an ordered list of
 * bodies. The method byte's high bit decides request or response. addHeader and removeHeaders keep
 * five shortcut fields in step with the header map. The find methods lazily parse bodies into
 * child messages through CinHelper.parseMsgFromBody, sharing one body cursor and one cache.
 * toByteBuffer first sums the wire size, then writes the method byte, each header, each body and a
 * closing zero byte.
 */
package com.meltara.zh.sdk.baselib.cinmessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CinMessage {
    public boolean isCheck = true;
    /**
     * Shortcut fields for header types 1, 2, 3, 4 and 13; each holds the most recently added
     * header of its type, while getHeader returns the first one added, so the two differ once a
     * type is repeated.
     */
    public CinHeader From;
    public CinHeader To;
    public CinHeader CallId;
    public CinHeader Csequence;
    public CinHeader Event;
    private byte _method;
    private CinMessageType _messageType;
    /**
     * Header type to its headers in insertion order; a type is only present with at least one
     * header.
     */
    private Map<Byte, ArrayList<CinHeader>> _headers;
    private ArrayList<CinBody> _bodys;
    /**
     * Addressing-mode flags: the first find call fixes the mode for this instance, and the other
     * find method then throws.
     */
    private boolean isByMethod = false;
    private boolean isByHead = false;
    /**
     * Index of the next body not yet parsed into a child message; shared by both find methods and
     * never reset.
     */
    private int bodyIndex = 0;
    /**
     * Parsed child messages, keyed by method byte or by header type depending on which find mode
     * is active.
     */
    private Map<Byte, CinMessage> childMsg;

    public CinMessage(byte method) {
        _method = method;
        // 编码小于0x80的为请求，其余为响应
        _messageType = ((_method | 0x7F) == 0x7F) ? CinMessageType.CinRequest : CinMessageType.CinResponse;
        _headers = new HashMap();
        _bodys = new ArrayList<CinBody>();
        this.childMsg = new HashMap();
    }

    public void addBody(CinBody value) {
        if (value != null) {
            _bodys.add(value);
        }
    }

    public void addBody(byte[] value) {
        if (value != null) {
            _bodys.add(new CinBody(value));
        }
    }

    public void addBodys(ArrayList<CinBody> bodys) {
        _bodys.addAll(bodys);
    }

    public void addHeader(CinHeader header) {
        if (header != null) {
            switch (header.getType()) {
                case 1:
                    this.From = header;
                    break;
                case 2:
                    this.To = header;
                    break;
                case 3:
                    this.CallId = header;
                    break;
                case 4:
                    this.Csequence = header;
                    break;
                case 13:
                    this.Event = header;
            }
            // A repeated type is appended to its existing list rather than replacing it.
            if (_headers.containsKey(header.getType())) {
                (_headers.get(header.getType())).add(header);
            } else {
                ArrayList list = new ArrayList();
                list.add(header);
                _headers.put(header.getType(), list);
            }

        }
    }

    public long getEvent() {
        // Yields 0 when no Event header was added.
        return this.Event == null ? 0L : this.Event.getInt64();
    }

    public CinBody getBody() {
        return _bodys.size() > 0 ? _bodys.get(0) : null;
    }

    public String getStringBody(String errorStr) {
        CinBody body = this.getBody();
        return body != null ? body.getString() : errorStr;
    }

    public String getStringBody(int index, String errorStr) {
        CinBody body = this.getBody(index);
        return body != null ? body.getString() : errorStr;
    }

    public CinBody getBody(int index) {
        // Returns null at or past the end of the list.
        return index < _bodys.size() ? _bodys.get(index) : null;
    }

    public ArrayList<CinBody> getBodys() {
        // Returns the live list, so changes made through it show up in toByteBuffer and toString.
        return _bodys;
    }

    public CinHeader getHeader(byte h) {
        // Returns the first header of the type, or null.
        return _headers.containsKey(h) ? _headers.get(h).get(0) : null;
    }

    public long getInt64Header(byte h, long defaultValue) {
        CinHeader header = this.getHeader(h);
        return header != null ? header.getInt64() : defaultValue;
    }

    public String getHexStrHeader(byte h, String defaultStr) {
        CinHeader header = this.getHeader(h);
        return header != null ? header.getHexString() : defaultStr;
    }

    public String getStringHeader(byte h, String defaultStr) {
        CinHeader header = this.getHeader(h);
        return header != null ? header.getString() : defaultStr;
    }

    public byte[] getBytesHeader(byte h) {
        CinHeader header = this.getHeader(h);
        return header == null ? null : header.getValue();
    }

    /**
     * Builds a new flat list; order within a type is insertion order, but order across types
     * follows HashMap iteration.
     */
    public ArrayList<CinHeader> getHeaders() {
        ArrayList list = new ArrayList();
        Iterator iterator = _headers.values().iterator();

        while (iterator.hasNext()) {
            ArrayList hs = (ArrayList) iterator.next();
            list.addAll(hs);
        }

        return list;
    }

    public void removeHeader(CinHeader header) {
    }

    /**
     * Drops every header of the type and clears the matching shortcut field so both views stay
     * consistent.
     */
    public void removeHeaders(byte t) {
        this._headers.remove(t);
        switch (t) {
            case 1:
                this.From = null;
                break;
            case 2:
                this.To = null;
                break;
            case 3:
                this.CallId = null;
                break;
            case 4:
                this.Csequence = null;
                break;
            case 13:
                this.Event = null;
        }

    }

    public ArrayList<CinHeader> getHeaders(byte h) {
        // The list returned for a present type is the live one; for an absent type a fresh empty
        // list is returned that is not stored, so adding to it does not change the message.
        return _headers.containsKey(h) ? (ArrayList) _headers.get(h) : new ArrayList();
    }

    public byte[] getValue(byte h) {
        return this.containsHeader(h) ? this.getHeader(h).getValue() : null;
    }

    public long getLong(byte h) {
        return this.containsHeader(h) ? this.getHeader(h).getInt64() : 0L;
    }

    public String getString(byte h) {
        return this.containsHeader(h) ? this.getHeader(h).getString() : null;
    }

    /**
     * Joins the From, To, CallId and Csequence shortcut values, each followed by "-", with an
     * empty slot when a header is absent or null-valued; for example From 10, no To, CallId 7 and
     * Csequence 3 give "10--7-3-".
     */
    public String getKey() {
        StringBuilder builder = new StringBuilder();
        CinHeader[] headers = new CinHeader[]{this.From, this.To, this.CallId, this.Csequence};
        int count = headers.length;

        for (int i = 0; i < count; ++i) {
            CinHeader h = headers[i];
            if (h != null && h.isNotNullValue()) {
                builder.append(h.getInt64());
            }

            builder.append("-");
        }

        return builder.toString();
    }

    public CinMessageType getMessageType() {
        return this._messageType;
    }

    public byte getMethod() {
        return this._method;
    }

    public boolean isMessageType(CinMessageType messageType) {
        return this._messageType == messageType;
    }

    public boolean isMethod(byte method) {
        return this._method == method;
    }

    public boolean isEvent(byte event) {
        // Matches only a one-byte Event value against the raw byte; longer values never match
        // here.
        return this.Event != null && this.Event.getValueLength() == 1 && this.Event.getValue()[0] == event;
    }

    public boolean isEvent(Long event) {
        return this.Event != null && this.Event.getValueLength() > 0 && this.Event.getInt64() == event.longValue();
    }

    public void setBodys(ArrayList<CinBody> bodys) {
        // Replaces the list but keeps bodyIndex and the child cache, which still refer to the
        // previous bodies.
        _bodys = bodys;
    }

    public void releaseBodys() {
        this._bodys.clear();
    }

    public boolean containsHeader(byte headerType) {
        return this._headers.containsKey(headerType);
    }

    /**
     * Looks in the cache first, then parses bodies from bodyIndex onward. Every parsed child is
     * cached under its own method byte, not just the one sought, so a later call finds earlier
     * ones without parsing again. It returns the first match, and null once all bodies have been
     * consumed. A later child with the same method replaces the cached one.
     */
    public CinMessage findByMethod(byte method) {
        if (this.isByHead) {
            throw new IllegalStateException("已存在Head寻址方式");
        } else {
            this.isByMethod = true;
            CinMessage msg = (CinMessage) this.childMsg.get(method);
            if (msg != null) {
                return msg;
            } else {
                int len = _bodys.size();

                do {
                    if (this.bodyIndex >= len) {
                        return null;
                    }

                    CinMessage m = CinHelper.parseMsgFromBody(this._bodys.get(this.bodyIndex));
                    ++this.bodyIndex;
                    if (m != null) {
                        this.childMsg.put(Byte.valueOf(m.getMethod()), m);
                        if (m.getMethod() == method) {
                            return m;
                        }
                    }
                } while (true);
            }
        }
    }

    /**
     * Parses bodies from bodyIndex until one contains the header type, and caches only that match
     * under the type. Parsed children lacking the header are dropped and the cursor has moved past
     * them, so a later lookup for another type does not see them again.
     */
    public CinMessage findByHeader(byte h) {
        if (this.isByMethod) {
            throw new IllegalStateException("已存在Method寻址方式");
        } else {
            this.isByHead = true;
            CinMessage msg = (CinMessage) this.childMsg.get(h);
            if (msg != null) {
                return msg;
            } else {
                int len = _bodys.size();

                CinMessage m;
                do {
                    if (this.bodyIndex >= len) {
                        return null;
                    }

                    m = CinHelper.parseMsgFromBody(this._bodys.get(this.bodyIndex));
                    ++this.bodyIndex;
                } while (m == null || !m.containsHeader(h));

                this.childMsg.put(h, m);
                return m;
            }
        }
    }

    /**
     * For example, one header with an 8-byte value and one body of 5 bytes give 2 + (2 + 8) + (3 +
     * 5) = 20 bytes.
     */
    public ByteBuffer toByteBuffer() {
        // 方法字节 + 结尾的0字节
        int size = 2;

        // 每个头部：类型(1) + 长度(1) + 值
        ArrayList list;
        // The loop update adds two bytes per header in the list, for type and length, after the
        // inner loop has added the value lengths.
        for (Iterator iterator = _headers.values().iterator(); iterator.hasNext(); size += list.size() * 2) {
            list = (ArrayList) iterator.next();
            Iterator headerIterator = list.iterator();

            while (headerIterator.hasNext()) {
                CinHeader header = (CinHeader) headerIterator.next();
                size += header.getValueLength();
            }
        }

        // 每个消息体：类型(1) + 长度(2) + 值
        Iterator bodyIterator = _bodys.iterator();

        while (bodyIterator.hasNext()) {
            CinBody body = (CinBody) bodyIterator.next();
            size += body.getValueLength() + 3;
        }

        // A heap buffer of exactly the counted size, which lets toBytes hand back its backing
        // array.
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.put(this._method);
        Iterator listIterator = _headers.values().iterator();

        while (listIterator.hasNext()) {
            ArrayList headers = (ArrayList) listIterator.next();
            Iterator headerIterator = headers.iterator();

            while (headerIterator.hasNext()) {
                CinHeader header = (CinHeader) headerIterator.next();
                int len = header.getValueLength();
                buffer.put(header.getType());
                // The header length is written as a single byte.
                buffer.put((byte) len);
                if (len > 0) {
                    buffer.put(header.getValue(), 0, len);
                }
            }
        }

        Iterator bodyIterator2 = _bodys.iterator();

        while (bodyIterator2.hasNext()) {
            CinBody body = (CinBody) bodyIterator2.next();
            int len = body.getValueLength();
            buffer.put(body.getType());
            // Body length is written low byte first; for example 300 (0x012C) is written as 0x2C
            // then 0x01.
            buffer.put((byte) (len & 255));
            buffer.put((byte) (len >> 8 & 255));
            if (len > 0) {
                buffer.put(body.getValue(), 0, len);
            }
        }

        buffer.put((byte) 0);
        ((Buffer) buffer).flip();
        return buffer;
    }

    public byte[] toBytes() {
        // The backing array is the whole allocation; it equals the encoded message because the
        // size count matches what is written.
        return this.toByteBuffer().array();
    }

    public CinRequest toRequest() {
        // The cast needs the instance to have been created as a CinRequest; a plain CinMessage
        // with a request method byte fails the cast.
        return this._messageType == CinMessageType.CinRequest ? (CinRequest) this : null;
    }

    public CinResponse toResponse() {
        return this._messageType == CinMessageType.CinResponse ? (CinResponse) this : null;
    }

    @Override
    public String toString() {
        return this.toString(true);
    }

    /**
     * isHideMsg is passed on to every header's toString; bodies use their own toString; header
     * order follows getHeaders.
     */
    public String toString(boolean isHideMsg) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("This message is: ");
        buffer.append(this.getMessageType());
        buffer.append("\r\n");
        if (this.isMessageType(CinMessageType.CinRequest)) {
            buffer.append("Method : ");
            buffer.append(CinRequestMethod.get(this._method));
            buffer.append("\r\n");
        } else {
            buffer.append("ResponseCode : ");
            buffer.append(CinResponseCode.get(this._method));
            buffer.append("\r\n");
        }

        Iterator iterator = this.getHeaders().iterator();

        CinHeader header;
        while (iterator.hasNext()) {
            header = (CinHeader) iterator.next();
            buffer.append(header.toString(isHideMsg));
        }

        iterator = this.getBodys().iterator();

        while (iterator.hasNext()) {
            CinBody body = (CinBody) iterator.next();
            buffer.append(body.toString());
        }

        return buffer.toString();
    }

    /**
     * Same layout as toString, but headers are never hidden and bodies are shown as hex.
     */
    public String toHexString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("This message is: ");
        buffer.append(this.getMessageType());
        buffer.append("\r\n");
        if (this.isMessageType(CinMessageType.CinRequest)) {
            buffer.append("Method : ");
            buffer.append(CinRequestMethod.get(this._method));
            buffer.append("\r\n");
        } else {
            buffer.append("ResponseCode : ");
            buffer.append(CinResponseCode.get(this._method));
            buffer.append("\r\n");
        }

        Iterator iterator = this.getHeaders().iterator();

        CinHeader header;
        while (iterator.hasNext()) {
            header = (CinHeader) iterator.next();
            buffer.append(header.toString(false));
        }

        iterator = this.getBodys().iterator();

        while (iterator.hasNext()) {
            CinBody body = (CinBody) iterator.next();
            buffer.append(body.toHexString());
        }

        return buffer.toString();
    }
}
