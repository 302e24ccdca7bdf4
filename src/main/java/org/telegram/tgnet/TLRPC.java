/*
 * Groups the request and answer objects as plain classes with public fields that extend TLObject;
 * ConnectionsManager sends the requests and hands the answers to delegates.
 */
package org.telegram.tgnet;

import java.util.ArrayList;

/** The messenger's objects and requests that the app reads and sends. */
public class TLRPC {

    public static class User extends TLObject {
        /**
         * An id of 0 means no user: MessagesController skips it and UserConfig reads it as signed
         * out.
         */
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
    }

    public static class Chat extends TLObject {
        public int id;
        public String title;
        public String username;
    }

    public static class ChatParticipants extends TLObject {
    }

    public static class Document extends TLObject {
        public long id;
        /**
         * When this is null, FileLoader names the local file by the id plus .mp4.
         */
        public String file_name;
    }

    public static class MessageMedia extends TLObject {
        public Document document;
    }

    public static class Message extends TLObject {
        public MessageMedia media;
        /**
         * Local path of the file the message was sent from; FileLoader prefers it when the file
         * exists.
         */
        public String attachPath;
    }

    public static class TL_error extends TLObject {
        /**
         * ConnectionsManager sets this to 400 when the request threw.
         */
        public int code;
        public String text;
    }

    /** contacts.search: the users, and the public groups and channels, whose username or name matches q, at most limit of each. */
    public static class TL_contacts_search extends TLObject {
        public String q;
        public int limit;
    }

    public static class TL_contacts_found extends TLObject {
        public ArrayList<User> users = new ArrayList<>();
        public ArrayList<Chat> chats = new ArrayList<>();
    }

    /** messages.importChatInvite: joins the group of the invite hash; the answer is that group. */
    public static class TL_messages_importChatInvite extends TLObject {
        public String hash;
    }
}
