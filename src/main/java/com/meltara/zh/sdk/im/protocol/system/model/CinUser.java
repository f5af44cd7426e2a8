/*
 * Plain mutable holder for one user's login identity and client details. Each private field has a
 * matching getter and setter that store and return the value unchanged, with no validation.
 * Nothing is set beyond Java's own defaults, so numbers start at 0 and strings at null. Callers
 * fill the object field by field and read it back; nothing in the class ties fields together or
 * requires a call order.
 */
package com.meltara.zh.sdk.im.protocol.system.model;

public class CinUser {
    /**
     * _userId starts at 0 and _password, _token and _serverKey start at null; readers get those
     * defaults back if the setters were never called.
     */
    private long _userId;
    private String _password;
    private String _token;
    /**
     * _language and _clientType are plain ints with no range check; their setters store any value
     * as given.
     */
    private int _language;
    private String _manufacture;
    private int _clientType;
    private String _clientVersion;
    /**
     * _oem is a long, unlike the String fields around it, so its unset value is 0 rather than
     * null.
     */
    private long _oem;
    private String _serverKey;

    /**
     * Device description strings, all null until set; getIMEI and setIMEI read and write _iMEI.
     */
    private String _deviceId;
    private String _positionInfo;
    private String _model;
    private String _release;
    private String _iMEI;

    /**
     * Five extra token strings kept apart from _token; each has its own getter and setter, and
     * setting one leaves the others and _token untouched.
     */
    private String mzToken;
    private String hwToken;
    private String xmToken;
    private String oppoToken;
    private String vivoToken;

    public String getMzToken() {
        return mzToken;
    }

    public void setMzToken(String mzToken) {
        this.mzToken = mzToken;
    }

    public long getUserId() {
        return _userId;
    }

    public void setUserId(long userId) {
        this._userId = userId;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public String getToken() {
        return _token;
    }

    public void setToken(String token) {
        this._token = token;
    }

    public int getLanguage() {
        return _language;
    }

    public void setLanguage(int language) {
        this._language = language;
    }

    public String getManufacture() {
        return _manufacture;
    }

    public void setManufacture(String manufacture) {
        this._manufacture = manufacture;
    }

    public int getClientType() {
        return _clientType;
    }

    public void setClientType(int clientType) {
        this._clientType = clientType;
    }

    public String getClientVersion() {
        return _clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this._clientVersion = clientVersion;
    }

    public long getOem() {
        return _oem;
    }

    public void setOem(long oem) {
        this._oem = oem;
    }

    public String getServerKey() {
        return _serverKey;
    }

    public void setServerKey(String serverKey) {
        this._serverKey = serverKey;
    }

    public String getDeviceId() {
        return _deviceId;
    }

    public void setDeviceId(String deviceId) {
        this._deviceId = deviceId;
    }

    public String getPositionInfo() {
        return _positionInfo;
    }

    public void setPositionInfo(String positionInfo) {
        this._positionInfo = positionInfo;
    }

    public String getModel() {
        return _model;
    }

    public void setModel(String model) {
        this._model = model;
    }

    public String getRelease() {
        return _release;
    }

    public void setRelease(String release) {
        this._release = release;
    }

    public String getIMEI() {
        return _iMEI;
    }

    public void setIMEI(String IMEI) {
        this._iMEI = IMEI;
    }

    public String getHwToken() {
        return hwToken;
    }

    public void setHwToken(String hwToken) {
        this.hwToken = hwToken;
    }

    public String getXmToken() {
        return xmToken;
    }

    public void setXmToken(String xmToken) {
        this.xmToken = xmToken;
    }

    public String getOppoToken() {
        return oppoToken;
    }

    public void setOppoToken(String oppoToken) {
        this.oppoToken = oppoToken;
    }

    public String getVivoToken() {
        return vivoToken;
    }

    public void setVivoToken(String vivoToken) {
        this.vivoToken = vivoToken;
    }
}
