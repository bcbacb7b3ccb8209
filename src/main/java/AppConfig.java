/*
 * Holds the settings read from an sregconfig XML root element, and JAXB binds each field directly
 * by its own name.
 */
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "sregconfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class AppConfig {
	int width, height, textsize, maxtime, rate;
	String textcolor, bg, target, outfile, breakchars, message;
	boolean breakmouse;

}
