/*
 * Binds an XML element, taking its name attribute and its text as the URL.
 */
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class MyURL {
	@XmlAttribute
	String name; // URL identifier
	@XmlValue
	String url;

}
