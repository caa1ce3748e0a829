/*
 * Holds the ISO 18000-6B link frequency setting as an unsigned byte that takes only the codes 40
 * and 160. Those codes pair with the names ending in 40KHZ and 160KHZ, and the value converts
 * between int, name, LLRP binary and XML text. Every constructor and setter validates its input
 * and throws IllegalArgumentException on any other code or name.
 */
package org.llrp.ltk.generated.custom.enumerations;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

/**
 * ThingMagicCustom18K6BLinkFrequency ::= 'ISO180006B_LINKFREQUENCY_40KHZ' | 'ISO180006B_LINKFREQUENCY_160KHZ'
 * <p>
 * ThingMagic LLRP extension enumeration, one unsigned byte in binary and the value's name in XML.
 * </p>
 */
public class ThingMagicCustom18K6BLinkFrequency extends UnsignedByte implements LLRPEnumeration {
	// Begin Enumerations

	public static final int ISO180006B_LINKFREQUENCY_40KHZ = 40;

	public static final int ISO180006B_LINKFREQUENCY_160KHZ = 160;

	// End Public Enumerations

	public ThingMagicCustom18K6BLinkFrequency(int i) {
		super(i);
		// Both codes fit in one unsigned byte (0 to 255), but any other value, such as 80, throws.
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicCustom18K6BLinkFrequency(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		// Assigned here because this path does not pass the value to the superclass constructor.
		signed = false;
	}

	public ThingMagicCustom18K6BLinkFrequency(LLRPBitList binary) {
		decodeBinary(binary);
		// A decoded byte of 0 is rejected, since 0 is not one of the two codes.
		if (!isValidValue(toInteger().intValue())) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicCustom18K6BLinkFrequency(Element element) {
		this(element.getText());
	}

	public final void set(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("name not allowed");
		}
		value = getValue(name);
	}

	public final void set(int value) {
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("value not allowed");
		}
		this.value = value;
	}

	public Content encodeXML(String name, Namespace ns) {
		Element result = new Element(name, ns);
		// The element carries the name, so 160 becomes ISO180006B_LINKFREQUENCY_160KHZ.
		result.setContent(new Text(toString()));
		return result;
	}

	public String toString() {
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 40:
		case 160:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns the code itself, so looking up the 40KHZ name yields 40; any other name gives -1.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value
		if (name.equals("ISO180006B_LINKFREQUENCY_40KHZ")) {
			return 40;
		}
		if (name.equals("ISO180006B_LINKFREQUENCY_160KHZ")) {
			return 160;
		}
		// default
		return -1;
	}

	public final String getName(int value) {
		// convert the value to a string literal
		if (40 == value) {
			return "ISO180006B_LINKFREQUENCY_40KHZ";
		}
		if (160 == value) {
			return "ISO180006B_LINKFREQUENCY_160KHZ";
		}
		// default
		return "";
	}

	public boolean isValidName(String name) {
		// true if it is defined in the enumeration set
		return getValue(name) != -1;
	}

	public static int length() {
		return UnsignedByte.length();
	}
}
