// Stand-in for the maker's ln.base_util: only what ln.xml calls.
module ln.base_util {
	exports ln.base_util;
}
