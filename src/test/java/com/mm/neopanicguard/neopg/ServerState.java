package com.mm.neopanicguard.neopg;

import com.mm.neopanicguard.stubserver.StubServer;

import java.lang.reflect.Field;
import java.util.List;

/** Reads what the replacement server keeps for a user, for the tests' assertions. */
public final class ServerState {
    private ServerState() {
    }

    /** The named field (e.g. "meeting", "journey", "history") of the user with that email. */
    public static Object of(String email, String field) throws Exception {
        Object server = get(StubServer.class, null, "running");
        for (Object user : (List<?>) get(StubServer.class, server, "users")) {
            if (email.equals(get(user.getClass(), user, "email"))) return get(user.getClass(), user, field);
        }
        throw new IllegalArgumentException("no user " + email);
    }

    /** The server's own table of that name (e.g. "contacts"), its rows keyed by id. */
    public static Object table(String name) throws Exception {
        return get(StubServer.class, get(StubServer.class, null, "running"), name);
    }

    private static Object get(Class<?> cls, Object target, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }
}
