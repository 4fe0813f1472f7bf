// Local stand-in for the mobile sign-in/token server (stubs/server): issues session tokens from a
// sign-in page, exchanges them for access/refresh tokens, refreshes and revokes them, and checks bearers.
package stubserver;

import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Auth {
    static final long EXPIRES_IN_SECONDS = 3600;

    /** One sign-in: its refresh token and whether it was revoked. */
    static final class Grant {
        final String refreshToken = newToken();
        volatile boolean revoked;
    }

    private final Set<String> sessionTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Grant> grantsByRefresh = new ConcurrentHashMap<>();
    private final Map<String, Grant> grantsByAccess = new ConcurrentHashMap<>();
    private final Map<String, Long> accessExpiry = new ConcurrentHashMap<>();

    private static final SecureRandom STATIC_RANDOM = new SecureRandom();

    static String newToken() {
        byte[] b = new byte[16];
        STATIC_RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    synchronized void reset() {
        sessionTokens.clear();
        grantsByRefresh.clear();
        grantsByAccess.clear();
        accessExpiry.clear();
    }

    String newSession() {
        String t = newToken();
        sessionTokens.add(t);
        return t;
    }

    /** Token response for a session token this server issued, or null. */
    Map<String, Object> exchange(String sessionToken) {
        if (sessionToken == null || !sessionTokens.contains(sessionToken)) {
            return null;
        }
        Grant g = new Grant();
        grantsByRefresh.put(g.refreshToken, g);
        return issue(g);
    }

    /** New access token for a live refresh token, or null. */
    Map<String, Object> refresh(String refreshToken) {
        Grant g = refreshToken == null ? null : grantsByRefresh.get(refreshToken);
        if (g == null || g.revoked) {
            return null;
        }
        return issue(g);
    }

    private Map<String, Object> issue(Grant g) {
        String access = newToken();
        grantsByAccess.put(access, g);
        accessExpiry.put(access, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
        return Map.of("access_token", access, "refresh_token", g.refreshToken, "expires_in", EXPIRES_IN_SECONDS, "token_type", "Bearer");
    }

    /** Revokes the sign-in the token (access or refresh) belongs to; false when unknown. */
    boolean revoke(String token) {
        if (token == null) {
            return false;
        }
        Grant g = grantsByRefresh.containsKey(token) ? grantsByRefresh.get(token) : grantsByAccess.get(token);
        if (g == null) {
            return false;
        }
        g.revoked = true;
        return true;
    }

    /** True when the access token was issued here, is not expired and its sign-in is not revoked. */
    boolean valid(String accessToken) {
        Grant g = accessToken == null ? null : grantsByAccess.get(accessToken);
        Long until = accessToken == null ? null : accessExpiry.get(accessToken);
        return g != null && !g.revoked && until != null && until > System.currentTimeMillis();
    }

    /** Every access token issued so far stops working; refresh tokens still work. */
    void expireAll() {
        accessExpiry.replaceAll((k, v) -> 0L);
    }
}
