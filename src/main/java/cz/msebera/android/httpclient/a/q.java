package cz.msebera.android.httpclient.a;

import cz.msebera.android.httpclient.annotation.Immutable;

import java.io.Serializable;
import java.security.Principal;
import java.util.Locale;

@Immutable
public class q implements Serializable, Principal {
    private static final long serialVersionUID = -6870169797924406894L;
    private final String a;
    private final String b;
    private final String c;

    public q(String domain, String username) {
        cz.msebera.android.httpclient.o.a.a((Object) username, "User name");
        this.a = username;
        // Upper-casing first means the domains "corp" and "CORP" store the same value.
        this.b = domain != null ? domain.toUpperCase(Locale.ENGLISH) : null;
        this.c = this.b != null && this.b.length() > 0 ? this.b + '\\' + this.a : this.a;
    }

    @Override
    public String getName() {
        return this.c;
    }

    public String a() {
        return this.b;
    }

    public String b() {
        return this.a;
    }

    @Override
    public int hashCode() {
        return cz.msebera.android.httpclient.o.g.a(cz.msebera.android.httpclient.o.g.a(17, this.a), this.b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof q) {
            q that = (q) o;
            if (cz.msebera.android.httpclient.o.g.a(this.a, that.a) && cz.msebera.android.httpclient.o.g.a(this.b, that.b)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return this.c;
    }
}
