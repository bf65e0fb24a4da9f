/*
 * Serializes a tree of LNElement nodes as XML through a StAX XMLStreamWriter, adding optional
 * indentation and line separators between tags. startDocument writes the declaration, a line
 * separator, then passes this writer to the root element. The package-private writeChild,
 * writeElement and endElement share the depth counter that drives indentation. They cannot throw,
 * so each stores its XMLStreamException in error. endDocument closes one open element, ends and
 * flushes the document, then rethrows any stored error.
 */
package ln.xml;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import ln.base_util.StringUtil;
import ln.base_util.Util;

public class LNXMLStreamWriter {

	private static final String VERSION = "1.0";
	private static final char[] CR_CHARS = new char[]{ '\r' };
	private static final int CR_LENGTH = CR_CHARS.length;
	private static final char[] LF_CHARS = new char[]{ '\n' };
	private static final int LF_LENGTH = LF_CHARS.length;
	private static final char[] CR_LF_CHARS = new char[]{ '\r','\n' };
	private static final int CR_LF_LENGTH = CR_LF_CHARS.length;
	private static final char[] INDENT_CHARS = new char[]{ ' ',' ' };
	private static final int INDENT_LENGTH = INDENT_CHARS.length;
	/**
	 * One shared factory serves every instance; each constructor asks it for a new writer.
	 */
	private static final XMLOutputFactory FACTORY = XMLOutputFactory.newDefaultFactory();
	
	private XMLStreamWriter xmlWriter;
	private OutputStream out;
	private String encoding = "UTF-8";
	/**
	 * Nesting level of the currently open element; each level adds two spaces when indent is on,
	 * so depth 3 writes six spaces.
	 */
	private int depth = 0;
	private boolean indent = true;
	private RowSeparator rowSeparator = RowSeparator.CR_LF;
	private boolean escapeAttributes = true;
	private boolean writing = false;
	/**
	 * Holds the exception from the latest failing callback; each new failure overwrites the
	 * previous one.
	 */
	private XMLStreamException error;

	public LNXMLStreamWriter(OutputStream out) throws LNXMLStreamException {
		this (out,"UTF-8",RowSeparator.CR_LF,true,true);
	}

	public LNXMLStreamWriter(OutputStream out,boolean indent) throws LNXMLStreamException {
		this (out,"UTF-8",RowSeparator.CR_LF,indent,true);
	}

	public LNXMLStreamWriter(OutputStream out,String encoding) throws LNXMLStreamException {
		// This encoding-only form writes no line separators and no indentation.
		this (out,encoding,RowSeparator.NONE,false,true);
	}

	public LNXMLStreamWriter(OutputStream out,String encoding,RowSeparator rowSeparator,boolean escapeAttributes) throws LNXMLStreamException {
		// Indentation is switched on exactly when rows are separated, so RowSeparator.NONE yields
		// a single-line document.
		this (out,encoding,rowSeparator,rowSeparator != RowSeparator.NONE,escapeAttributes);
	}
	
	private LNXMLStreamWriter(OutputStream out,String encoding,RowSeparator rowSeparator,boolean indent,boolean escapeAttributes) throws LNXMLStreamException {
		this.out = out;
		this.encoding = encoding;
		this.rowSeparator = rowSeparator;
		this.indent = indent;
		this.escapeAttributes = escapeAttributes;

		try {
			xmlWriter = FACTORY.createXMLStreamWriter(new BufferedOutputStream(out),encoding);
		}
		catch (XMLStreamException e) {
			throw new LNXMLStreamException(e);
		}
		
	}

	public void startDocument(LNElement root) throws LNXMLStreamException {
		try {
			xmlWriter.writeStartDocument(encoding,VERSION);
			writeNewLine();			
			root.startWriting(this);			
		}
		catch (XMLStreamException e) {
			throw new LNXMLStreamException(e);
		}
		// Set only after the declaration and the root start succeed; a thrown exception leaves the
		// flag unchanged.
		writing = true;
	}

	public OutputStream endDocument() throws LNXMLStreamException {
		return endDocument(true);
	}

	public OutputStream endDocument(boolean closeStream) throws LNXMLStreamException {
		try {
			// Closes the one element still open at this point, then ends the document.
			xmlWriter.writeEndElement();
			xmlWriter.writeEndDocument();
			xmlWriter.flush();
			if (closeStream) {
				xmlWriter.close();
				try {
					out.close();
				}
				catch (IOException e) {
					throw new LNXMLStreamException(e);
				}
			}
		}
		catch (XMLStreamException e) {
			throw new LNXMLStreamException(e);
		}
		// Callback failures surface only here, after flushing and any closing, and writing is
		// already false when the stored exception is thrown.
		writing = false;
		if (error != null) {
			throw new LNXMLStreamException(error);
		}
		// With closeStream false, the still-open stream is returned for further writing.
		return out;						
	}

	public boolean isWriting() {
		return writing;
	}
	
	void writeChild(LNElement child) {
		try {
			// Writes only the start tag, namespaces and attributes; the element stays open, and
			// later elements go one level deeper until endElement.
			writeElementTree(child,depth,false);
			depth++;
		}
		catch (XMLStreamException e) {
			error = e;
		}
	}
	
	void writeElement(LNElement element) {
		try {
			// Writes the element and all its descendants at the current depth, closing every tag,
			// without changing depth.
			writeElementTree(element,depth,true);		
		}
		catch (XMLStreamException e) {
			error = e;
		}
	}
	
	void endElement() {
		try {
			// Decrement first so the end tag lines up with the matching start tag written by
			// writeChild.
			depth--;
			writeEndTag(depth);
			flush();
		}
		catch (XMLStreamException e) {
			error = e;
		}
	}

	private void writeIndent(int depth) throws XMLStreamException {
		if (indent) {
			for (int i = 0; i < depth; i++) {
				xmlWriter.writeCharacters(INDENT_CHARS,0,INDENT_LENGTH);
			}				
		}
	}
	
	private void writeElementTree(LNElement element,int depth,boolean writeEndTag) throws XMLStreamException {
		// An element counts as empty only with no children and empty text; it becomes a
		// self-closing tag when writeEndTag is true.
		boolean isEmpty = element.getChildren().isEmpty() && StringUtil.isEmpty(element.getText());
		writeIndent(depth);
		LNNamespace namespace = element.getNamespace();
		// With writeEndTag false even an empty element gets a start tag, since writeChild leaves
		// it open.
		if (isEmpty && writeEndTag) {
			if (namespace == LNNamespace.NO_NAMESPACE) {
				xmlWriter.writeEmptyElement(element.getName());
			}
			else {
				xmlWriter.writeEmptyElement(namespace.getPrefix(),element.getName(),namespace.getURI());
			}
		}
		else {
			if (namespace == LNNamespace.NO_NAMESPACE) {
				xmlWriter.writeStartElement(element.getName());				
			}
			else {
				xmlWriter.writeStartElement(namespace.getPrefix(),element.getName(),namespace.getURI());				
			}
		}
		// declare the namespace only where it differs from the parent's
		if (namespace != LNNamespace.NO_NAMESPACE && (element.getParent() == null || !Util.equals(element.getParent().getNamespace(),namespace))) {
			xmlWriter.writeNamespace(namespace.getPrefix(),namespace.getURI());
		}
		for (LNNamespace additionalNamespace : element.getAdditionalNamespaces()) {
			xmlWriter.writeNamespace(additionalNamespace.getPrefix(),additionalNamespace.getURI());
		}
		for (Map.Entry<String, String> entry : element.getAttributes().entrySet()) {
			if (escapeAttributes) {
				xmlWriter.writeAttribute(entry.getKey(),XMLUtil.toString(entry.getValue()));
			}
			else {
				xmlWriter.writeAttribute(entry.getKey(),entry.getValue());
			}
		}
		// A newline follows the start tag only when there is no text, so a text element prints on
		// one line, such as <a>text</a>.
		if (StringUtil.isEmpty(element.getText())) {
			writeNewLine();				
		}
		if (writeEndTag) {
			String text = element.getText();
			// Text takes precedence: when an element has text, its children are not written.
			if (!StringUtil.isEmpty(text)) {
				xmlWriter.writeCharacters(text);
				xmlWriter.writeEndElement();
				writeNewLine();
			}
			else {
				for (LNElement child : element.getChildren()) {
					writeElementTree(child,depth + 1,true);
				}
				// Empty elements were already self-closed above, so no end tag is added.
				if (!isEmpty) {
					writeEndTag(depth);
				}
			}
		}
	}

	private void writeEndTag(int depth) throws XMLStreamException {
		writeIndent(depth);
		xmlWriter.writeEndElement();
		writeNewLine();
	}
	
	private void writeNewLine() throws XMLStreamException {
		// RowSeparator.NONE matches no case and writes nothing.
		switch (rowSeparator) {
			case CR :
				xmlWriter.writeCharacters(CR_CHARS,0,CR_LENGTH);
				break;
			case LF :
				xmlWriter.writeCharacters(LF_CHARS,0,LF_LENGTH);
				break;
			case CR_LF :
				xmlWriter.writeCharacters(CR_LF_CHARS,0,CR_LF_LENGTH);
				break;
		}
	}
	
	/**
	 * Demo writing to standard output; children are added after startDocument and before
	 * endDocument.
	 */
	public static void main(String[] argv) throws Exception {
		LNXMLStreamWriter w = new LNXMLStreamWriter(System.out);
		LNElement root = new LNElement("ROOT",true);
		w.startDocument(root);
		LNElement child1 = new LNElement("Child 1");
		child1.addChild(new LNElement("Child 2"));
		root.addChild(child1);
		w.endDocument();
	}
	
	public enum RowSeparator {CR,LF,CR_LF,NONE}

	/**
	 * endElement calls this after each end tag it writes.
	 */
	public void flush() throws XMLStreamException {
		xmlWriter.flush();
	}
}
