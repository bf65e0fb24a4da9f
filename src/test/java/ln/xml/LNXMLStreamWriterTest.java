package ln.xml;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import ln.xml.LNXMLStreamWriter.RowSeparator;

class LNXMLStreamWriterTest {

	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	// Records its closing, and fails its first flush when told to.
	private static class Stream extends ByteArrayOutputStream {
		boolean closed;
		boolean failFlush;

		@Override
		public void close() {
			closed = true;
		}

		@Override
		public void flush() throws IOException {
			if (failFlush) {
				failFlush = false;
				throw new IOException("flush failed");
			}
		}
	}

	private final Stream out = new Stream();

	// Writes a document whose root holds child, and returns what reached the stream.
	private String write(LNXMLStreamWriter writer,LNElement child) throws LNXMLStreamException {
		LNElement root = new LNElement("r");
		writer.startDocument(root);
		root.addChild(child);
		writer.endDocument();
		return out.toString(ISO_8859_1);
	}

	private static LNElement element(String name,LNElement child) {
		LNElement element = new LNElement(name);
		element.addChild(child);
		return element;
	}

	@Test
	void mainWritesSampleDocument() throws Exception {
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			LNXMLStreamWriter.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
		}
		assertEquals(DECLARATION + "\r\n<ROOT>\r\n  <Child 1>\r\n    <Child 2/>\r\n  </Child 1>\r\n</ROOT>",out.toString());
	}

	@Test
	void writesDocument() throws Exception {
		LNXMLStreamWriter writer = new LNXMLStreamWriter(out);
		LNElement root = new LNElement("r");
		root.addChild(new LNElement("k"));
		assertFalse(writer.isWriting());
		writer.startDocument(root);
		assertTrue(writer.isWriting());
		LNElement text = new LNElement("t");
		text.setText("x");
		root.addChild(element("a",text));
		assertSame(out,writer.endDocument());
		assertFalse(writer.isWriting());
		assertTrue(out.closed);
		assertEquals(DECLARATION + "\r\n<r>\r\n  <k/>\r\n  <a>\r\n    <t>x</t>\r\n  </a>\r\n</r>",out.toString());
	}

	@Test
	void streamsNestedContent() throws Exception {
		LNXMLStreamWriter writer = new LNXMLStreamWriter(out,"UTF-8",RowSeparator.LF,true);
		LNElement root = new LNElement("r",true);
		writer.startDocument(root);
		LNElement streamed = new LNElement("s",true);
		root.addChild(streamed);
		streamed.addChild(new LNElement("a"));
		streamed.endWriting();
		// Closing the streamed element already flushed it.
		assertEquals(DECLARATION + "\n<r>\n  <s>\n    <a/>\n  </s>\n",out.toString());
		root.addChild(new LNElement("b"));
		writer.endDocument(false);
		assertFalse(out.closed);
		assertTrue(out.toString().endsWith("  </s>\n  <b/>\n</r>"));
	}

	@Test
	void layout() throws Exception {
		assertEquals(DECLARATION + "\r<r>\r  <a>\r    <b/>\r  </a>\r</r>",write(new LNXMLStreamWriter(out,"UTF-8",RowSeparator.CR,true),element("a",new LNElement("b"))));
		out.reset();
		assertEquals(DECLARATION + "\r\n<r>\r\n<a>\r\n<b/>\r\n</a>\r\n</r>",write(new LNXMLStreamWriter(out,false),element("a",new LNElement("b"))));
		out.reset();
		LNElement text = new LNElement("t");
		text.setText("\u00e9\u20ac");
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r><a><t>\u00e9&#x20ac;</t></a></r>",write(new LNXMLStreamWriter(out,"ISO-8859-1"),element("a",text)));
	}

	@Test
	void declaresNamespacesWhereTheyDiffer() throws Exception {
		LNElement a = new LNElement("a");
		a.setNamespace(new LNNamespace("p","urn:p"));
		a.getAdditionalNamespaces().add(new LNNamespace("q","urn:q"));
		LNElement b = new LNElement("b");
		b.setNamespace(new LNNamespace("p","urn:p"));
		a.addChild(b);
		assertEquals(DECLARATION + "<r><p:a xmlns:p=\"urn:p\" xmlns:q=\"urn:q\"><p:b/></p:a></r>",write(new LNXMLStreamWriter(out,"UTF-8"),a));
	}

	@Test
	void writesAttributesInOrder() throws Exception {
		LNElement a = new LNElement("a");
		a.getAttributes().put("z","a&b<\"c\"\u0001");
		a.getAttributes().put("y","1");
		assertEquals(DECLARATION + "<r><a z=\"a&amp;b&lt;&quot;c&quot;\" y=\"1\"/></r>",write(new LNXMLStreamWriter(out,"UTF-8"),a));
		out.reset();
		assertEquals(DECLARATION + "<r><a z=\"a&amp;b&lt;&quot;c&quot;\u0001\" y=\"1\"/></r>",write(new LNXMLStreamWriter(out,"UTF-8",RowSeparator.NONE,false),a));
	}

	@Test
	void leavesOutCharactersXmlDoesNotAllow() {
		assertEquals("\t\n\r\uD83D\uDE00x",XMLUtil.toString("\t\n\r\u0000\uD83D\uDE00\uD800x\uDC00\uFFFE"));
	}

	@Test
	void reportsErrors() throws Exception {
		out.failFlush = true;
		LNXMLStreamWriter writer = new LNXMLStreamWriter(out,"UTF-8");
		LNElement root = new LNElement("r");
		writer.startDocument(root);
		LNElement streamed = new LNElement("s",true);
		root.addChild(streamed);
		streamed.endWriting();
		assertThrows(LNXMLStreamException.class,writer::endDocument);
		assertTrue(out.closed);
		assertEquals(DECLARATION + "<r><s></s></r>",out.toString());
		assertThrows(LNXMLStreamException.class,() -> new LNXMLStreamWriter(out,"NO-SUCH-ENCODING"));
	}
}
