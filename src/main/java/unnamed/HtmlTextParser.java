package unnamed;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class HtmlTextParser extends DefaultHandler {
  private DocumentCursor sink;
  private FontSpec styleSink;
  private Alignment rootText;
  private FillStyle tagSink;
  private SAXParser parser;
  private TextSpan firstNode;
  private TextSpan currentNode;
  private TextSpan[] nodeStack;
  private char[] textBuffer;
  private int depth;
  private int textLength;
  private boolean succeeded;
  private boolean collapseSpaces;
  private static SAXParserFactory factory;

  public HtmlTextParser(DocumentCursor sink, FontSpec styleSink, Alignment rootText, FillStyle tagSink,
      boolean collapseSpaces) {
    this.sink = sink;
    this.styleSink = styleSink;
    this.rootText = rootText;
    this.tagSink = tagSink;
    this.succeeded = true;
    this.collapseSpaces = collapseSpaces;
  }

  public final boolean parse(String text) {
    if (factory == null) {
      return this.succeeded = false;
    } else {
      try {
        this.parser = factory.newSAXParser();
      } catch (ParserConfigurationException e) {
        return this.succeeded = false;
      } catch (SAXException e) {
        return this.succeeded = false;
      }

      this.allocateBuffer(text.length());
      this.succeeded = true;

      try {
        this.parser.parse(new InputSource(new StringCharReader(text)), this);
      } catch (Exception e) {
        this.succeeded = false;
      }

      this.parser = null;
      if (this.succeeded) {
        String plain = new String(this.textBuffer, 0, this.textLength);
        this.sink.addNode(plain, this.styleSink, this.rootText, this.tagSink);
        this.applyStyles();
      }

      this.reset();
      return this.succeeded;
    }
  }

  public final void characters(char[] chars, int start, int length) throws SAXException {
    boolean allWhitespace = true;
    int end = start + length;

    for (int i = start; i < end; ++i) {
      if (!TextUtil.isWhitespace(chars[i])) {
        allWhitespace = false;
        break;
      }
    }

    if (allWhitespace) {
      this.ignorableWhitespace(chars, start, length);
    } else {
      if (this.collapseSpaces) {
        int pos = this.textLength;
        int i = start;

        while (i < start + length) {
          if (TextUtil.isWhitespace(chars[i])) {
            // a run of whitespace becomes a single space
            if (this.textLength > 0 && !TextUtil.isWhitespace(this.textBuffer[this.textLength - 1])) {
              this.textBuffer[pos++] = 32;
              ++this.textLength;
            }

            while (i < start + length && TextUtil.isWhitespace(chars[i])) {
              ++i;
            }
          } else {
            this.textBuffer[pos++] = chars[i++];
            ++this.textLength;
          }
        }

        this.textBuffer[pos] = 0;
      } else {
        System.arraycopy(chars, start, this.textBuffer, this.textLength, length);
        this.textLength += length;
      }

    }
  }

  public final void startElement(String uri, String localName, String qName, Attributes attributes)
      throws SAXException {
    TextSpan parent = null;
    if (this.depth > 0) {
      parent = this.nodeStack[this.depth - 1];
    }

    TextSpan node = new TextSpan(this.textLength, this.depth, this.currentNode, parent);
    if (this.firstNode == null) {
      this.firstNode = node;
    }

    this.currentNode = node;
    if (qName != null && (qName.equalsIgnoreCase("br") || qName.equalsIgnoreCase("sbr"))) {
      this.textBuffer[this.textLength++] = '\n';
      this.textBuffer[this.textLength] = 0;
    }

    this.nodeStack[this.depth++] = node;
    node.readTag(qName, attributes);
  }

  public final void endElement(String uri, String localName, String qName) throws SAXException {
    --this.depth;
    if (qName != null && qName.equalsIgnoreCase("p")) {
      this.textBuffer[this.textLength++] = '\n';
      this.textBuffer[this.textLength] = 0;
    }

    TextSpan node;
    (node = this.nodeStack[this.depth]).length = this.textLength - node.start;
  }

  public final void ignorableWhitespace(char[] chars, int start, int length) throws SAXException {
    if (this.textLength > 0) {
      if (this.collapseSpaces) {
        if (!TextUtil.isWhitespace(this.textBuffer[this.textLength - 1])) {
          System.arraycopy(new char[] {32}, 0, this.textBuffer, this.textLength, 1);
          ++this.textLength;
          return;
        }
      } else {
        System.arraycopy(chars, start, this.textBuffer, this.textLength, length);
        this.textLength += length;
      }
    }

  }

  public final void error(SAXParseException e) throws SAXException {
    this.succeeded = false;
  }

  public final void fatalError(SAXParseException e) throws SAXException {
    this.succeeded = false;
  }

  public final void warning(SAXParseException e) throws SAXException {
    this.succeeded = false;
  }

  private void allocateBuffer(int length) {
    this.nodeStack = new TextSpan[50];
    this.depth = 0;
    this.textLength = 0;
    this.textBuffer = new char[length + 1];
    this.textBuffer[0] = '\u0000';
  }

  private void reset() {
    while (this.firstNode != null) {
      this.firstNode = this.firstNode.next;
    }

    this.currentNode = null;
    this.nodeStack = null;
    this.depth = 0;
    this.textBuffer = null;
  }

  private void applyStyles() {
    for (TextSpan span = this.firstNode; span != null; span = span.next) {
      if (span.length > 0 && span.style != null) {
        this.sink.setStyleRange(span.start, span.start + span.length, span.style);
      }
    }

  }

  static {
    try {
      factory = SAXParserFactory.newInstance();
    } catch (FactoryConfigurationError e) {
      ;
    }

    // keep the parser from resolving external entities
    if (factory != null) {
      try {
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      } catch (Exception e) {
        ;
      }
      try {
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (Exception e) {
        ;
      }
    }
  }
}
