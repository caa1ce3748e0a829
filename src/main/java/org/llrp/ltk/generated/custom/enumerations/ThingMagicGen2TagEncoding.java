package org.llrp.ltk.generated.custom.enumerations;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

/**
 * ThingMagicGen2TagEncoding ::= 'FM0' | 'M2' | 'M4' | 'M8'
 * <p>
 * ThingMagic LLRP extension enumeration, one unsigned byte in binary and the value's name in XML.
 * </p>
 */
public class ThingMagicGen2TagEncoding extends UnsignedByte implements LLRPEnumeration {
	// Begin Enumerations

	public static final int FM0 = 0;

	public static final int M2 = 1;

	public static final int M4 = 2;

	public static final int M8 = 3;

	// End Public Enumerations

	public ThingMagicGen2TagEncoding(int i) {
		// super(i) must run first, so the check follows it; values other than 0 to 3 throw
		// IllegalArgumentException.
		super(i);
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	/**
	 * Names are compared case-sensitively against FM0, M2, M4 and M8. A null name throws
	 * NullPointerException inside getValue.
	 */
	public ThingMagicGen2TagEncoding(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		signed = false;
	}

	public ThingMagicGen2TagEncoding(LLRPBitList binary) {
		// A decoded byte of 4 or more is rejected only after decoding.
		decodeBinary(binary);
		if (!isValidValue(toInteger().intValue())) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicGen2TagEncoding(Element element) {
		this(element.getText());
	}

	public final void set(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("name not allowed");
		}
		value = getValue(name);
	}

	/**
	 * The check comes before the assignment, so a rejected value leaves the current one in place.
	 */
	public final void set(int value) {
		if (!isValidValue(value)) {
			throw new IllegalArgumentException("value not allowed");
		}
		this.value = value;
	}

	public Content encodeXML(String name, Namespace ns) {
		Element result = new Element(name, ns);
		result.setContent(new Text(toString()));
		return result;
	}

	public String toString() {
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 0:
		case 1:
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns -1 for an unknown name, and isValidName relies on that, so -1 must never become a
	 * member value.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value
		if (name.equals("FM0")) {
			return 0;
		}
		if (name.equals("M2")) {
			return 1;
		}
		if (name.equals("M4")) {
			return 2;
		}
		if (name.equals("M8")) {
			return 3;
		}
		// default
		return -1;
	}

	public final String getName(int value) {
		// convert the value to a string literal
		if (0 == value) {
			return "FM0";
		}
		if (1 == value) {
			return "M2";
		}
		if (2 == value) {
			return "M4";
		}
		if (3 == value) {
			return "M8";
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
