/**
 * Open module exporting ln.xml, with JDOM and java.desktop among its dependencies.
 */
open module ln.xml {
	requires ln.base_lang;
	requires ln.base_data;
	requires ln.base_util;

	requires java.desktop;
	requires static org.jetbrains.annotations;
	requires org.jdom2;
	
	exports ln.xml;
}
