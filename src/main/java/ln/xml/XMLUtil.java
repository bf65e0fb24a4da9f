package ln.xml;

public class XMLUtil {

	/**
	 * Leaves out the characters XML 1.0 does not allow. Markup characters stay as they are: the
	 * stream writer escapes them, and escaping them here too would escape them twice.
	 */
	public static String toString(String value) {
		// An unpaired surrogate comes out of codePoints alone and falls outside every range here.
		return value.codePoints()
			.filter(c -> c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c < 0xD800) || (c >= 0xE000 && c < 0xFFFE) || c >= 0x10000)
			.collect(StringBuilder::new,StringBuilder::appendCodePoint,StringBuilder::append)
			.toString();
	}
}
