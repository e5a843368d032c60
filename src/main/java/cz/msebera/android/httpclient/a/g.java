/*
 * Describes an authentication scope by host, port, realm and scheme, where the null constants a, b
 * and c and port −1 act as "any". The constructors normalise input: the host is lower-cased, the
 * scheme upper-cased, and a negative port becomes −1. a(g) scores how specifically two scopes
 * match, and equals and hashCode cover all four fields.
 */
package cz.msebera.android.httpclient.a;

import cz.msebera.android.httpclient.annotation.Immutable;
import cz.msebera.android.httpclient.n_2;

import java.util.Locale;

@Immutable
public class g {
    public static final String a = null;
    public static final String b = null;
    public static final String c = null;
    /**
     * Scope with every field set to its "any" value.
     */
    public static final g d = new g(a, -1, b, c);
    private final String g_3;
    private final int h;
    private final String f;
    private final String e;

    public g(String host, int port, String realm, String scheme) {
        String str;
        this.g_3 = host == null ? a : host.toLowerCase(Locale.ENGLISH);
        // Any negative port, for example −80, is stored as −1, the "any port" value.
        if (port < 0) {
            port = -1;
        }
        this.h = port;
        if (realm == null) {
            realm = b;
        }
        this.f = realm;
        if (scheme == null) {
            str = c;
        } else {
            str = scheme.toUpperCase(Locale.ENGLISH);
        }
        this.e = str;
    }

    public g(n_2 host, String realm, String scheme) {
        this(host.a(), host.b(), realm, scheme);
    }

    public g(String host, int port) {
        this(host, port, b, c);
    }

    /**
     * Returns −1 when a field differs and neither side holds the "any" value. Otherwise it adds 1
     * for scheme, 2 for realm, 4 for an equal port and 8 for host whenever the o.g.a check passes.
     * Example: scheme and realm pass, ports are 80 and −1, and host passes, giving 1 + 2 + 0 + 8 =
     * 11.
     */
    public int a(g that) {
        int factor = 0;
        if (cz.msebera.android.httpclient.o.g.a(this.e, that.e)) {
            factor = 0 + 1;
        } else if (!(this.e == c || that.e == c)) {
            return -1;
        }
        if (cz.msebera.android.httpclient.o.g.a(this.f, that.f)) {
            factor += 2;
        } else if (!(this.f == b || that.f == b)) {
            return -1;
        }
        if (this.h == that.h) {
            factor += 4;
        } else if (!(this.h == -1 || that.h == -1)) {
            return -1;
        }
        if (cz.msebera.android.httpclient.o.g.a(this.g_3, that.g_3)) {
            return factor + 8;
        }
        if (this.g_3 == a || that.g_3 == a) {
            return factor;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof g)) {
            // A non-g object reaches Object.equals, which is an identity check.
            return super.equals(o);
        }
        g that = (g) o;
        if (cz.msebera.android.httpclient.o.g.a(this.g_3, that.g_3) && this.h == that.h && cz.msebera.android.httpclient.o.g.a(this.f, that.f) && cz.msebera.android.httpclient.o.g.a(this.e, that.e)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Example: scheme "basic", realm "r", host "Srv" and port 80 print "BASIC 'r'@srv:80". A
        // null realm prints "<any realm>", and the port is left out when it is −1.
        StringBuilder buffer = new StringBuilder();
        if (this.e != null) {
            buffer.append(this.e.toUpperCase(Locale.ENGLISH));
            buffer.append(' ');
        }
        if (this.f != null) {
            buffer.append('\'');
            buffer.append(this.f);
            buffer.append('\'');
        } else {
            buffer.append("<any realm>");
        }
        if (this.g_3 != null) {
            buffer.append('@');
            buffer.append(this.g_3);
            if (this.h >= 0) {
                buffer.append(':');
                buffer.append(this.h);
            }
        }
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        return cz.msebera.android.httpclient.o.g.a(cz.msebera.android.httpclient.o.g.a(cz.msebera.android.httpclient.o.g.a(cz.msebera.android.httpclient.o.g.a(17, this.g_3), this.h), this.f), this.e);
    }
}
