/*
 * Stand-in for the SIP stack and the provider's SIP server (sip.voip-service.example:115), which
 * are not rebuilt: the app's SipService hands it each registration and call. It keeps the
 * registrations and calls in memory and answers with the SIP status a server would give.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SipServer {
	public static final int OK = 200;
	public static final int FORBIDDEN = 403;
	public static final int NOT_FOUND = 404;

	/** Address of record -> { registrar, username, STUN server }. */
	private static final Map<String, String[]> registrations = new HashMap<String, String[]>();
	/** Each call as "<from> -> <to>". */
	private static final List<String> calls = new ArrayList<String>();

	private SipServer() {
	}

	public static synchronized int register(String aor, String registrar, String username, String password,
			int expires, String stunServer) {
		// Any password is accepted here; only a missing aor or registrar or a non-positive expiry
		// is refused, where a real registrar authenticates the credentials.
		if (aor == null || registrar == null || expires <= 0) {
			return FORBIDDEN;
		}
		registrations.put(aor, new String[] { registrar, username, stunServer });
		return OK;
	}

	public static synchronized int unregister(String aor) {
		return registrations.remove(aor) != null ? OK : NOT_FOUND;
	}

	/** Only a registered address may call. */
	public static synchronized int call(String fromAor, String toUri) {
		if (!registrations.containsKey(fromAor)) {
			return FORBIDDEN;
		}
		calls.add(fromAor + " -> " + toUri);
		return OK;
	}

	public static synchronized boolean isRegistered(String aor) {
		return registrations.containsKey(aor);
	}

	/** The registrar, username and STUN server of a registered address, or null. */
	public static synchronized String[] registration(String aor) {
		return registrations.get(aor);
	}

	public static synchronized List<String> calls() {
		return new ArrayList<String>(calls);
	}

	public static synchronized void reset() {
		registrations.clear();
		calls.clear();
	}
}
