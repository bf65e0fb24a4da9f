package ln.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LNElement {

	private final String name;
	private final boolean streaming;
	private String text;
	/**
	 * Defaults to NO_NAMESPACE, which the writer never declares.
	 */
	private LNNamespace namespace = LNNamespace.NO_NAMESPACE;
	private LNElement parent;
	private final List<LNElement> children = new ArrayList<>();
	// Insertion order is the order the attributes are written in.
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<LNNamespace> additionalNamespaces = new ArrayList<>();
	// Set once the element is being written, so children added later go straight to the writer.
	private LNXMLStreamWriter writer;

	public LNElement(String name) {
		this (name,false);
	}

	/**
	 * A streaming element added to an element being written is opened and stays open until
	 * endWriting, so its own children can be streamed in.
	 */
	public LNElement(String name,boolean streaming) {
		this.name = name;
		this.streaming = streaming;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public LNNamespace getNamespace() {
		return namespace;
	}

	public void setNamespace(LNNamespace namespace) {
		this.namespace = namespace;
	}

	public LNElement getParent() {
		return parent;
	}

	public List<LNElement> getChildren() {
		return children;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public List<LNNamespace> getAdditionalNamespaces() {
		return additionalNamespaces;
	}

	/**
	 * Once writing has started, the child is written at once and not kept, so getChildren lists
	 * only children added before startWriting.
	 */
	public void addChild(LNElement child) {
		child.parent = this;
		if (writer == null) {
			children.add(child);
		}
		else if (child.streaming) {
			// The child stays open until its own endWriting is called.
			child.startWriting(writer);
		}
		else {
			writer.writeElement(child);
		}
	}

	/**
	 * writeChild leaves the children to the caller, so those added before the start are written here.
	 */
	void startWriting(LNXMLStreamWriter writer) {
		this.writer = writer;
		writer.writeChild(this);
		for (LNElement child : children) {
			writer.writeElement(child);
		}
	}

	/**
	 * Needs startWriting to have run first, since writer is null until then.
	 */
	public void endWriting() {
		writer.endElement();
	}
}
