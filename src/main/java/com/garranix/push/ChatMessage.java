/*
 * Carries one chat message between Android components as a Parcelable. writeToParcel writes the
 * ten fields in a fixed order and CREATOR reads them back in that same order. Any field that is
 * added or moved must therefore change both methods together.
 */
package com.garranix.push;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatMessage implements Parcelable {
    public String line_id;
    public String line_name;
    public String user_id;
    public String sender_id;
    public int message_type;
    public String sender_name;
    public String message;
    public String chat_date;
    public String avatar;
    public String sender_avatar;

    public static final Parcelable.Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.line_id = source.readString();
            chatMessage.line_name = source.readString();
            chatMessage.user_id = source.readString();
            chatMessage.sender_id = source.readString();
            // message_type is the only int, read with readInt to match writeInt at the same
            // position; mixing the types up would misalign every later field.
            chatMessage.message_type = source.readInt();
            chatMessage.sender_name = source.readString();
            chatMessage.message = source.readString();
            chatMessage.chat_date = source.readString();
            chatMessage.avatar = source.readString();
            chatMessage.sender_avatar = source.readString();
            return chatMessage;
        }

        @Override
        public ChatMessage[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, since no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(line_id);
        dest.writeString(line_name);
        dest.writeString(user_id);
        dest.writeString(sender_id);
        dest.writeInt(message_type);
        dest.writeString(sender_name);
        dest.writeString(message);
        dest.writeString(chat_date);
        dest.writeString(avatar);
        dest.writeString(sender_avatar);
    }
}
