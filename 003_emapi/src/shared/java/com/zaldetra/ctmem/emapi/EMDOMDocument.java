package com.zaldetra.ctmem.emapi;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Base class of the request and response documents: holds the parsed DOM document.
 */
public abstract class EMDOMDocument
{
    protected Document _document;

    public void setDocument(Document document)
    {
        _document = document;
    }

    /**
     * Drops the document, so the object can be reused for another parse.
     */
    public void recicle()
    {
        _document = null;
    }

    /**
     * Returns the document as XML text, or null when there is no document or it cannot be written.
     */
    public String getXML()
    {
        if (_document == null)
            return null;
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(_document), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e) {
            return null;
        }
    }
}
