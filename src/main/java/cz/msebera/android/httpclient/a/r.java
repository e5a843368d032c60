package cz.msebera.android.httpclient.a;

import cz.msebera.android.httpclient.annotation.Immutable;

import java.io.Serializable;
import java.security.Principal;

@Immutable
public class r implements m, Serializable {
    private static final long serialVersionUID = 243343858802739403L;
    private final String b;
    private final j a_4;

    public r(String usernamePassword) {
        cz.msebera.android.httpclient.o.a.a((Object) usernamePassword, "Username:password string");
        int atColon = usernamePassword.indexOf(58);
        if (atColon >= 0) {
            this.a_4 = new j(usernamePassword.substring(0, atColon));
            this.b = usernamePassword.substring(atColon + 1);
            return;
        }
        this.a_4 = new j(usernamePassword);
        this.b = null;
    }

    public r(String userName, String password) {
        cz.msebera.android.httpclient.o.a.a((Object) userName, "Username");
        this.a_4 = new j(userName);
        this.b = password;
    }

    @Override
    public Principal a() {
        return this.a_4;
    }

    @Override
    public String b() {
        return this.b;
    }

    @Override
    public int hashCode() {
        return this.a_4.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof r) {
            if (cz.msebera.android.httpclient.o.g.a(this.a_4, ((r) o).a_4)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return this.a_4.toString();
    }
}
