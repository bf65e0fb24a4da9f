package ln.xml;

import java.util.Objects;

public class LNNamespace {

	// The writer compares with this instance, so it is never declared.
	public static final LNNamespace NO_NAMESPACE = new LNNamespace("","");

	private final String prefix;
	private final String uri;

	public LNNamespace(String prefix,String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getURI() {
		return uri;
	}

	/**
	 * Equal prefix and URI make an equal namespace, so a child repeating its parent's is not
	 * declared again.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof LNNamespace other && Objects.equals(prefix,other.prefix) && Objects.equals(uri,other.uri);
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal namespaces hash alike in sets and
		// maps.
		return Objects.hash(prefix,uri);
	}
}
