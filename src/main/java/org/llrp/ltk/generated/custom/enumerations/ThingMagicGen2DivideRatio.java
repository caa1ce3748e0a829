package org.llrp.ltk.generated.custom.enumerations;

import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

/**
 * ThingMagicGen2DivideRatio ::= 'Divide_Ratio_8' | 'Divide_Ratio_64_3'
 * <p>
 * ThingMagic LLRP extension enumeration, one unsigned byte in binary and the value's name in XML.
 * </p>
 */
public class ThingMagicGen2DivideRatio extends UnsignedByte implements LLRPEnumeration {
	// Begin Enumerations

	public static final int Divide_Ratio_8 = 0;

	public static final int Divide_Ratio_64_3 = 1;

	// End Public Enumerations

	public ThingMagicGen2DivideRatio(int i) {
		// super(i) has to come first, so the value is stored before it is checked; anything but 0
		// or 1, such as 2, then throws IllegalArgumentException.
		super(i);
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	/**
	 * Names match case-sensitively. A null name throws NullPointerException from getValue, not
	 * IllegalArgumentException.
	 */
	public ThingMagicGen2DivideRatio(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		signed = false;
	}

	public ThingMagicGen2DivideRatio(LLRPBitList binary) {
		// The byte is decoded first and checked afterwards, so a decoded value of 2 or more throws
		// here.
		decodeBinary(binary);
		if (!isValidValue(toInteger().intValue())) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicGen2DivideRatio(Element element) {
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
		result.setContent(new Text(toString()));
		return result;
	}

	public String toString() {
		// Any value outside 0 and 1 gives an empty string, both here and in encodeXML.
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 0:
		case 1:
			return true;
		default:
			return false;
		}
	}

	public final int getValue(String name) {
		// convert name to an enumeration int value
		if (name.equals("Divide_Ratio_8")) {
			return 0;
		}
		if (name.equals("Divide_Ratio_64_3")) {
			return 1;
		}
		// default
		return -1;
	}

	public final String getName(int value) {
		// convert the value to a string literal
		if (0 == value) {
			return "Divide_Ratio_8";
		}
		if (1 == value) {
			return "Divide_Ratio_64_3";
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
