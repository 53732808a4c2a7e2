/*
 * Turns XML text into a tree of XmlElement and DomNode children with a single left-to-right scan
 * that stops at the first error, and writes it back out with its declaration and DOCTYPE.
 * Transfers share the one loader field: startLoad opens a CachedLoader through Engine and
 * registers this document with the scheduler. onTick then polls until the loader is saved, decodes
 * the bytes, sets loaded and hands the text to the script's onData. A new load always aborts the
 * one in flight first, so a document has at most one pending transfer.
 */
package unnamed;

/**
 * The XML document instance (kind 20): a nameless XmlElement holding the parsed tree, with its parser
 * (parseText; status, xmlDecl, docTypeDecl, ignoreWhite as script properties) and its transfers
 * (load / send / sendAndLoad). A transfer is polled by the scheduler; when the loader is done the text
 * goes to the script's onData (XML.prototype.onData parses it and calls onLoad).
 */
public class XmlDocument extends XmlElement implements ScheduledItem {

    /**
     * The same table object as XmlElement.elementTable, so documents resolve their methods through
     * the element table.
     */
    public static MethodTable functionTable = XmlElement.elementTable;

    /**
     * The transfer in flight, or null when none; onTick treats null as a sign to unschedule
     * itself.
     */
    private CachedLoader loader;

    public XmlDocument(ScriptObject proto, FunctionObject target) {
        super(proto, target);
    }

    public int getKind() {
        return 20;
    }

    public ScriptObject withTarget(FunctionObject target) {
        // The new document takes this one as its prototype.
        return new XmlDocument(this, target);
    }

    /** new XML(source) parses the source. */
    public void applyParams(ArgList args) {
        final Object source = args.get(0);
        // An absent, undefined or null source leaves the tree empty and does not set status.
        if (source != ScriptRuntime.UNDEFINED && source != ScriptRuntime.NULL) {
            this.parseText(ScriptRuntime.toStr(source));
        }
    }

    // ------------------------------------------------------------------ transfers

    public final void loadFromUrl(String url) {
        this.startLoad(url, null);
    }

    public final void sendToUrl(String url) {
        // Fire and forget: the loader is neither kept nor scheduled, so no reply reaches any
        // script.
        Engine.openSource(resolveUrl(url), NodeProperties.toXmlString(this), null, 0).load();
    }

    public final void sendAndLoadTo(String url, XmlDocument target) {
        // The reply goes to target, which gets loaded and onData; this document only supplies its
        // serialized text as the post body.
        target.startLoad(url, NodeProperties.toXmlString(this));
    }

    public final void abortTransfer() {
        if (this.loader != null) {
            this.loader = null;
            Engine.getScheduler().cancel(this);
        }
    }

    private void startLoad(String url, String post) {
        // Dropping the previous loader and its schedule first keeps one scheduler entry per
        // document.
        this.abortTransfer();
        // Stays false until onTick sees the finished loader.
        this.setValue("loaded", Boolean.FALSE, 1);
        this.loader = Engine.openSource(resolveUrl(url), post, null, 0);
        this.loader.load();
        Engine.getScheduler().schedule(this);
    }

    /** A URL relative to the movie's folder. */
    private static String resolveUrl(String url) {
        // Any colon (a scheme or drive letter) or a leading slash or backslash counts as absolute;
        // otherwise basePath is prefixed, e.g. "data.xml" with basePath "movies/" gives
        // "movies/data.xml".
        if (url.indexOf(':') >= 0 || url.startsWith("/") || url.startsWith("\\")) {
            return url;
        }
        return Engine.getGlobalScope().basePath + url;
    }

    public final void onScheduled(int unused) {
    }

    /** Scheduler tick: once the loader is done, its text (undefined on failure) goes to onData. */
    public final void onTick(long now) {
        final CachedLoader done = this.loader;
        // A tick that arrives after abortTransfer finds no loader and just unschedules.
        if (done == null) {
            Engine.getScheduler().cancel(this);
            return;
        }
        // Not finished yet; the next tick checks again.
        if (!done.isSaved()) {
            return;
        }
        // Clearing and cancelling before onData runs lets the handler start a new load without
        // this tick undoing its schedule.
        this.loader = null;
        Engine.getScheduler().cancel(this);
        final byte[] data = done.getData();
        final int length = done.getLength();
        Object text = ScriptRuntime.UNDEFINED;
        // Missing or empty data stays undefined, so loaded becomes false.
        if (data != null && length > 0) {
            text = decodeText(data, length);
        }
        this.setValue("loaded", text != ScriptRuntime.UNDEFINED ? Boolean.TRUE : Boolean.FALSE, 1);
        this.callMethod("onData", new ArgumentList(text));
    }

    /** UTF-8 (without its byte-order mark) from SWF 6 on, the legacy codepage before or with System.useCodepage. */
    private static String decodeText(byte[] data, int length) {
        final GlobalScope scope = Engine.getGlobalScope();
        if (Engine.movieSettings().swfVersion < 6 || scope.systemObject.legacyEncoding) {
            return Encodings.decode(data, 0, length, Encodings.LEGACY);
        }
        int offset = 0;
        // The UTF-8 byte-order mark EF BB BF is skipped, e.g. 5 bytes starting with it decode as
        // the 2 bytes after it.
        if (length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            offset = 3;
        }
        return Encodings.decode(data, offset, length - offset, Encodings.UTF8);
    }

    // ------------------------------------------------------------------ parser

    /**
     * Replaces the children with the tree read from the source. status: 0 ok, -2 CDATA, -3 XML declaration,
     * -4 DOCTYPE, -5 comment not terminated, -6 malformed element, -8 attribute value not terminated,
     * -9 start tag without end tag, -10 end tag without start tag.
     */
    public final void parseText(String src) {
        this.removeAll();
        final boolean ignoreWhite = ScriptRuntime.toBoolean(this.getValue("ignoreWhite"));
        final int n = src.length();
        // current is the innermost open element; new children are appended to it, and end tags
        // move it back up.
        XmlElement current = this;
        StringBuffer xmlDecl = null;
        String docTypeDecl = null;
        int status = 0;
        int i = 0;
        // The scan stops at the first nonzero status, leaving the children built so far in place.
        while (i < n && status == 0) {
            if (src.charAt(i) != '<') {
                int end = src.indexOf('<', i);
                if (end < 0) {
                    end = n;
                }
                final String raw = src.substring(i, end);
                // With ignoreWhite a run of only spaces, tabs and line breaks is dropped; other
                // runs keep their whitespace and get entities decoded.
                if (!ignoreWhite || !isWhite(raw)) {
                    current.insertChildBefore(new DomNode(decodeEntities(raw)), null);
                }
                i = end;
            }
            else if (src.startsWith("<?", i)) {
                final int end = src.indexOf("?>", i + 2);
                if (end < 0) {
                    status = -3;
                    break;
                }
                if (xmlDecl == null) {
                    xmlDecl = new StringBuffer();
                }
                // Every processing instruction is appended, so xmlDecl may hold several
                // concatenated.
                xmlDecl.append(src.substring(i, end + 2));
                i = end + 2;
            }
            else if (src.startsWith("<!--", i)) {
                final int end = src.indexOf("-->", i + 4);
                if (end < 0) {
                    status = -5;
                    break;
                }
                // Comments are skipped and leave no node.
                i = end + 3;
            }
            else if (src.startsWith("<![CDATA[", i)) {
                final int end = src.indexOf("]]>", i + 9);
                if (end < 0) {
                    status = -2;
                    break;
                }
                // CDATA content becomes a text node verbatim, with no entity decoding.
                current.insertChildBefore(new DomNode(src.substring(i + 9, end)), null);
                i = end + 3;
            }
            else if (src.startsWith("<!", i)) {
                final int end = findDoctypeEnd(src, i + 2);
                if (end < 0) {
                    status = -4;
                    break;
                }
                // Any other "<!" markup is taken as the DOCTYPE; a later one replaces an earlier
                // one.
                docTypeDecl = src.substring(i, end + 1);
                i = end + 1;
            }
            else if (src.startsWith("</", i)) {
                final int end = src.indexOf('>', i + 2);
                if (end < 0) {
                    status = -6;
                    break;
                }
                final String name = src.substring(i + 2, end).trim();
                // An end tag with nothing open gives -10; a name that differs from the open
                // element gives -9, e.g. "<a></b>".
                if (current == this) {
                    status = -10;
                    break;
                }
                if (!name.equals(current.nodeName)) {
                    status = -9;
                    break;
                }
                current = current.parentElement;
                i = end + 1;
            }
            else {
                // start tag: name, attributes, then '>' or '/>'
                int p = i + 1;
                // The tag name ends at whitespace, '>' or '/'; an empty name ("<>") or input
                // ending here gives -6.
                while (p < n && !isSpace(src.charAt(p)) && src.charAt(p) != '>' && src.charAt(p) != '/') {
                    p++;
                }
                if (p == i + 1 || p >= n) {
                    status = -6;
                    break;
                }
                final XmlElement element = new XmlElement(src.substring(i + 1, p));
                boolean closed = false;
                boolean finished = false;
                while (p < n && status == 0) {
                    final char c = src.charAt(p);
                    if (isSpace(c)) {
                        p++;
                    }
                    else if (c == '>') {
                        p++;
                        finished = true;
                        break;
                    }
                    else if (c == '/') {
                        // A '/' inside a tag is only valid as part of "/>"; anything else is -6.
                        if (p + 1 < n && src.charAt(p + 1) == '>') {
                            p += 2;
                            closed = true;
                            finished = true;
                            break;
                        }
                        status = -6;
                    }
                    else {
                        int q = p;
                        while (q < n && !isSpace(src.charAt(q)) && src.charAt(q) != '=' && src.charAt(q) != '>'
                                && src.charAt(q) != '/') {
                            q++;
                        }
                        final String attrName = src.substring(p, q);
                        while (q < n && isSpace(src.charAt(q))) {
                            q++;
                        }
                        // Every attribute needs '=' and a quoted value; a bare name such as <a b>
                        // gives -6.
                        if (q >= n || src.charAt(q) != '=') {
                            status = -6;
                            break;
                        }
                        q++;
                        while (q < n && isSpace(src.charAt(q))) {
                            q++;
                        }
                        if (q >= n || (src.charAt(q) != '"' && src.charAt(q) != '\'')) {
                            status = -6;
                            break;
                        }
                        // The value ends at the next quote of the same kind, so "it's" is allowed
                        // inside double quotes; no closing quote gives -8.
                        final int close = src.indexOf(src.charAt(q), q + 1);
                        if (close < 0) {
                            status = -8;
                            break;
                        }
                        element.getAttributes().setValue(attrName, decodeEntities(src.substring(q + 1, close)), 1);
                        p = close + 1;
                    }
                }
                // Input that ends inside a tag, before '>' or "/>", gives -6.
                if (status == 0 && !finished) {
                    status = -6;
                }
                if (status != 0) {
                    break;
                }
                // The element is inserted only after its whole tag parsed, so a broken tag never
                // enters the tree.
                current.insertChildBefore(element, null);
                // A self-closing element takes no children, so it does not become current.
                if (!closed) {
                    current = element;
                }
                i = p;
            }
        }
        // Elements still open at the end of the input give -9.
        if (status == 0 && current != this) {
            status = -9;
        }
        // status, xmlDecl and docTypeDecl are set on every parse, including after an error.
        this.setValue("status", new Integer(status), 1);
        this.setValue("xmlDecl", xmlDecl != null ? (Object) xmlDecl.toString() : ScriptRuntime.UNDEFINED, 1);
        this.setValue("docTypeDecl", docTypeDecl != null ? (Object) docTypeDecl : ScriptRuntime.UNDEFINED, 1);
    }

    /** The '>' closing a <!DOCTYPE ...>, skipping an internal subset in brackets; -1 when missing. */
    private static int findDoctypeEnd(String src, int from) {
        // depth counts brackets so a '>' inside an internal subset is skipped, e.g. "<!DOCTYPE a
        // [<!ENTITY x 'y'>]>" ends at its last '>'.
        int depth = 0;
        for (int i = from; i < src.length(); i++) {
            final char c = src.charAt(i);
            if (c == '[') {
                depth++;
            }
            else if (c == ']') {
                depth--;
            }
            else if (c == '>' && depth <= 0) {
                return i;
            }
        }
        return -1;
    }

    /** The XML output: declaration, DOCTYPE, then the children. */
    public void write(TextWriter w) throws java.io.IOException {
        final Object xmlDecl = this.getValue("xmlDecl");
        // Values that are not strings, such as undefined, are left out of the output.
        if (xmlDecl instanceof String) {
            w.writeString((String) xmlDecl);
        }
        final Object docTypeDecl = this.getValue("docTypeDecl");
        if (docTypeDecl instanceof String) {
            w.writeString((String) docTypeDecl);
        }
        this.writeChildren(w);
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }

    private static boolean isWhite(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** &lt; &gt; &amp; &quot; &apos; and numeric character references. */
    private static String decodeEntities(String text) {
        int amp = text.indexOf('&');
        // Text without '&' comes back unchanged, with no copy.
        if (amp < 0) {
            return text;
        }
        final StringBuffer out = new StringBuffer(text.length());
        int i = 0;
        while (amp >= 0) {
            out.append(text.substring(i, amp));
            final int semi = text.indexOf(';', amp);
            // An '&' with no later ';' ends decoding; the rest is copied verbatim.
            if (semi < 0) {
                i = amp;
                break;
            }
            final String name = text.substring(amp + 1, semi);
            String value = null;
            if (name.equals("lt")) {
                value = "<";
            }
            else if (name.equals("gt")) {
                value = ">";
            }
            else if (name.equals("amp")) {
                value = "&";
            }
            else if (name.equals("quot")) {
                value = "\"";
            }
            else if (name.equals("apos")) {
                value = "'";
            }
            else if (name.startsWith("#")) {
                try {
                    // "#x" or "#X" means hex, otherwise decimal, e.g. "#x41" and "#65" both give
                    // "A".
                    final int code = name.startsWith("#x") || name.startsWith("#X")
                            ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                    value = String.valueOf((char) code);
                }
                catch (NumberFormatException ex) {
                    value = null;
                }
            }
            if (value != null) {
                out.append(value);
                i = semi + 1;
            }
            else {
                // An unknown or unparsable reference keeps its '&' and scanning resumes after it,
                // so "&foo;" stays as written.
                out.append('&');
                i = amp + 1;
            }
            amp = text.indexOf('&', i);
        }
        out.append(text.substring(i));
        return out.toString();
    }
}
