/*
 * Stand-in for the messenger's server, which can't be had here. It holds users (seeded from the plain file
 * users.txt beside this one: id;username;first name;last name;phone, or the file named by the system property
 * zapzap.messenger.users) and groups and channels (chats.txt beside it: id;public username or empty;title;invite
 * hash), and answers the requests that the app sends through ConnectionsManager: contacts.search, from the users
 * and the public groups and channels it holds, and messages.importChatInvite, the group of an invite hash.
 */
package stubs.messenger;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class MessengerServer {

    private static MessengerServer instance;
    private final LinkedHashMap<Integer, TLRPC.User> users = new LinkedHashMap<>();
    private final LinkedHashMap<String, TLRPC.Chat> invites = new LinkedHashMap<>();

    public static synchronized MessengerServer getInstance() {
        if (instance == null) {
            instance = new MessengerServer();
            instance.load(new File(System.getProperty("zapzap.messenger.users", "stubs/stubs/messenger/users.txt")));
            instance.load(new File("stubs/stubs/messenger/chats.txt"));
        }
        return instance;
    }

    private void load(File file) {
        if (!file.isFile()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split(";", -1);
                if (f.length == 4 && !line.startsWith("#")) { // a group or channel
                    TLRPC.Chat chat = new TLRPC.Chat();
                    chat.id = Integer.parseInt(f[0].trim());
                    chat.username = f[1];
                    chat.title = f[2];
                    invites.put(f[3], chat);
                }
                if (f.length < 5 || line.startsWith("#")) {
                    continue;
                }
                TLRPC.User user = new TLRPC.User();
                user.id = Integer.parseInt(f[0].trim());
                user.username = f[1];
                user.first_name = f[2];
                user.last_name = f[3];
                user.phone = f[4];
                addUser(user);
            }
        } catch (Exception e) {
            throw new IllegalStateException("messenger users and chats: " + file, e);
        }
    }

    public synchronized void addUser(TLRPC.User user) {
        users.put(user.id, user);
    }

    public synchronized ArrayList<TLRPC.User> getUsers() {
        return new ArrayList<>(users.values());
    }

    public synchronized TLObject answer(TLObject request) {
        if (request instanceof TLRPC.TL_contacts_search) {
            TLRPC.TL_contacts_search req = (TLRPC.TL_contacts_search) request;
            String q = req.q == null ? "" : req.q.trim().toLowerCase(Locale.US);
            if (q.startsWith("@")) {
                q = q.substring(1);
            }
            TLRPC.TL_contacts_found found = new TLRPC.TL_contacts_found();
            if (q.isEmpty()) {
                return found;
            }
            for (TLRPC.User user : users.values()) { // an exact username comes first
                if (user.username != null && user.username.equalsIgnoreCase(q)) {
                    found.users.add(user);
                }
            }
            for (TLRPC.User user : users.values()) {
                if (!found.users.contains(user)
                        && (matches(user.username, q) || matches(user.first_name, q) || matches(user.last_name, q))) {
                    found.users.add(user);
                }
            }
            for (TLRPC.Chat chat : invites.values()) { // only public groups and channels have a username
                if (chat.username.length() > 0 && (matches(chat.username, q) || matches(chat.title, q))) {
                    found.chats.add(chat.username.equalsIgnoreCase(q) ? 0 : found.chats.size(), chat);
                }
            }
            while (found.users.size() > Math.max(req.limit, 1)) {
                found.users.remove(found.users.size() - 1);
            }
            while (found.chats.size() > Math.max(req.limit, 1)) {
                found.chats.remove(found.chats.size() - 1);
            }
            return found;
        }
        boolean invite = request instanceof TLRPC.TL_messages_importChatInvite;
        if (invite && invites.containsKey(((TLRPC.TL_messages_importChatInvite) request).hash)) {
            // The stored chat is returned directly here, whereas the real
            // messages.importChatInvite method answers with an Updates object that carries the
            // joined chat.
            return invites.get(((TLRPC.TL_messages_importChatInvite) request).hash);
        }
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 400;
        error.text = invite ? "INVITE_HASH_INVALID" : "METHOD_INVALID";
        return error;
    }

    private static boolean matches(String value, String q) {
        return value != null && value.toLowerCase(Locale.US).startsWith(q);
    }
}
