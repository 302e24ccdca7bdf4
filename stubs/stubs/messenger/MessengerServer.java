/*
 * Stand-in for the messenger's server, which can't be had here. It holds users (seeded from the plain file
 * users.txt beside this one: id;username;first name;last name;phone, or the file named by the system property
 * zapzap.messenger.users) and answers the requests that the app sends through ConnectionsManager:
 * contacts.search, from the users it holds.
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

    public static synchronized MessengerServer getInstance() {
        if (instance == null) {
            instance = new MessengerServer();
            instance.load(new File(System.getProperty("zapzap.messenger.users", "stubs/stubs/messenger/users.txt")));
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
            throw new IllegalStateException("messenger users: " + file, e);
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
            while (found.users.size() > Math.max(req.limit, 1)) {
                found.users.remove(found.users.size() - 1);
            }
            return found;
        }
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = 400;
        error.text = "METHOD_INVALID";
        return error;
    }

    private static boolean matches(String value, String q) {
        return value != null && value.toLowerCase(Locale.US).startsWith(q);
    }
}
