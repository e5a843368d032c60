/*
 * Principal holding a single user name exactly as given. getName returns the name unchanged,
 * equality and hash depend only on it, and toString wraps it as "[principal: name]". r builds one
 * from the text before the first colon of a "user:password" string.
 */
package cz.msebera.android.httpclient.a;

import cz.msebera.android.httpclient.annotation.Immutable;

import java.io.Serializable;
import java.security.Principal;

@Immutable
public final class j implements Serializable, Principal {
    private static final long serialVersionUID = -2266305184969850467L;
    private final String a_4;

    public j(String username) {
        cz.msebera.android.httpclient.o.a.a((Object) username, "User name");
        this.a_4 = username;
    }

    @Override
    public String getName() {
        return this.a_4;
    }

    @Override
    public int hashCode() {
        // Seeded with 17 and the name alone, matching the single field that equals compares.
        return cz.msebera.android.httpclient.o.g.a(17, this.a_4);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof j) {
            if (cz.msebera.android.httpclient.o.g.a(this.a_4, ((j) o).a_4)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("[principal: ");
        buf.append(this.a_4);
        buf.append("]");
        return buf.toString();
    }
}
