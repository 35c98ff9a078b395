/*
 * Holds one system message with id, type, url, content, message id and read state, all as strings.
 */
package com.garranix.push;

public class SysMessage {
    public String _id;
    public String msg_type;
    public String msg_url;
    public String msg_content;
    public String msg_id;
    public String msg_isRead;

    /**
     * Parameter order differs from field order: content comes before url and type.
     */
    public SysMessage(String _id, String msg_content, String msg_url, String msg_type, String msg_id, String msg_isRead) {
        this._id = _id;
        this.msg_content = msg_content;
        this.msg_url = msg_url;
        this.msg_type = msg_type;
        this.msg_id = msg_id;
        this.msg_isRead = msg_isRead;
    }
}
