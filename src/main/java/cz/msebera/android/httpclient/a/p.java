/*
 * Holds credentials for a domain login. The user name and domain go into a q principal, stored
 * alongside the password and the workstation. c() and d() read the user name and the upper-cased
 * domain back from that principal, b() returns the password, and e() returns the workstation.
 */
package cz.msebera.android.httpclient.a;

import cz.msebera.android.httpclient.annotation.Immutable;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

@Immutable
public class p implements m, Serializable {
    private static final long serialVersionUID = -7385699315228907265L;
    private final q a;
    private final String b;
    private final String c;

    public p(String userName, String password, String workstation, String domain) {
        cz.msebera.android.httpclient.o.a.a((Object) userName, "User name");
        this.a = new q(domain, userName);
        this.b = password;
        // A null workstation stays null, and "ws1" is stored as "WS1".
        this.c = workstation != null ? workstation.toUpperCase(Locale.ENGLISH) : null;
    }

    @Override
    public String b() {
        return this.b;
    }

    @Override
    public Principal a() {
        return this.a;
    }

    public String c() {
        return this.a.b();
    }

    public String d() {
        return this.a.a();
    }

    public String e() {
        return this.c;
    }

    /**
     * The password is left out of hash, equals and toString, so two instances with the same
     * principal and workstation but different passwords compare equal.
     */
    @Override
    public int hashCode() {
        return cz.msebera.android.httpclient.o.g.a(cz.msebera.android.httpclient.o.g.a(17, this.a), this.c);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof p) {
            p that = (p) o;
            if (cz.msebera.android.httpclient.o.g.a(this.a, that.a) && cz.msebera.android.httpclient.o.g.a(this.c, that.c)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("[principal: ");
        buffer.append(this.a);
        buffer.append("][workstation: ");
        buffer.append(this.c);
        buffer.append("]");
        return buffer.toString();
    }
}
