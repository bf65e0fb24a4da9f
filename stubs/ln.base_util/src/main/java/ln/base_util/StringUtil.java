// Stand-in for the maker's ln.base_util.StringUtil: only what ln.xml calls.
package ln.base_util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
