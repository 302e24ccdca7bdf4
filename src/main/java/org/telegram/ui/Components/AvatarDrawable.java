package org.telegram.ui.Components;

import android.graphics.drawable.ColorDrawable;

import org.telegram.tgnet.TLRPC;

/** The round coloured placeholder shown for a user or chat without a photo. */
public class AvatarDrawable extends ColorDrawable {

    private static final int[] colors = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    public AvatarDrawable() {
        super(colors[0]);
    }

    public void setInfo(TLRPC.User user) {
        setColor(colors[Math.abs(user != null ? user.id : 0) % colors.length]);
    }

    public void setInfo(TLRPC.Chat chat) {
        setColor(colors[Math.abs(chat != null ? chat.id : 0) % colors.length]);
    }
}
