package com.garranix.push;

/**
 * 推送消息: msg_type 为 6 时 msg_json 是旅聊消息(ChatMessage), 否则是系统通知(SysMessage).
 */
public class PushMessage {
    public int msg_type;
    public String msg_json;

    public int getMsg_type() {
        return msg_type;
    }

    public String getMsg_json() {
        return msg_json;
    }
}
