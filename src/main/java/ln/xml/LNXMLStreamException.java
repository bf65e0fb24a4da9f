package ln.xml;

public class LNXMLStreamException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible while the class keeps its fields.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the XMLStreamException or IOException that made a write fail.
	 */
	public LNXMLStreamException(Exception cause) {
		super(cause);
	}
}
