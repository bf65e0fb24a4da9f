// Stand-in for the maker's ln.base_util.Util: only what ln.xml calls.
package ln.base_util;

import java.util.Objects;

public class Util {

	public static boolean equals(Object a,Object b) {
		return Objects.equals(a,b);
	}
}
