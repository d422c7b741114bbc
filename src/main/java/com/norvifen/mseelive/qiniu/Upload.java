/*
 * Plain holder for one upload's parameters, filled either by the no-argument constructor and the
 * setters or by passing all seven values at once; each getter returns what was last stored, with
 * no checks or defaults beyond null and 0.
 */
package com.norvifen.mseelive.qiniu;

/**
 * One upload for UploaderService: the upload token, the operation (1, 2 or 3), the local file, the
 * object key (null lets the service choose) and the x: variables passed to the upload callback.
 */
public class Upload {

    private String utoken;
    private int oper;
    private String rpath;
    private String key;
    private String uuid;
    private String groupId;
    private String source;

    /**
     * Leaves every String null and oper 0 until the setters run.
     */
    public Upload() {
    }

    /**
     * Arguments follow the field order: token, operation, local path, key, then the three callback
     * variables uuid, groupId and source.
     */
    public Upload(String utoken, int oper, String rpath, String key, String uuid, String groupId,
                  String source) {
        this.utoken = utoken;
        this.oper = oper;
        this.rpath = rpath;
        this.key = key;
        this.uuid = uuid;
        this.groupId = groupId;
        this.source = source;
    }

    public String getUtoken() {
        return utoken;
    }

    public void setUtoken(String utoken) {
        this.utoken = utoken;
    }

    public int getOper() {
        return oper;
    }

    public void setOper(int oper) {
        this.oper = oper;
    }

    public String getRpath() {
        return rpath;
    }

    public void setRpath(String rpath) {
        this.rpath = rpath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
