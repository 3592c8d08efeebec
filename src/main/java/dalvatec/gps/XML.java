/*
 * Creates the SAX reader used for GPX, KML and CRS files. The handlers match elements by their
 * qualified name, which a reader that is not namespace aware always reports.
 */
package dalvatec.gps;

import javax.xml.parsers.SAXParserFactory;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XML
{
  public static XMLReader makeXMLReader() throws Exception
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(false);
    XMLReader reader = factory.newSAXParser().getXMLReader();
    reader.setEntityResolver(new EntityResolver()
    {
      public InputSource resolveEntity(String publicId, String systemId)
      {
        return new InputSource(new StringReader(""));
      }
    });
    return reader;
  }
}
