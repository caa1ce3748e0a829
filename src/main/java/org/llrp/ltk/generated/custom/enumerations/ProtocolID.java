/*
 * Holds one ThingMagic protocol code as an unsigned byte and converts it between int, name, LLRP
 * binary and XML text. Every constructor and setter checks its input against the seven codes 0, 3,
 * 5, 6, 7, 8 and 29 and throws IllegalArgumentException otherwise. getValue and getName map names
 * to codes and back, and isValidName is built on getValue.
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
 * ProtocolID ::= 'UnspecifiedProtocol' | 'ISO180006B' | 'GEN2' | 'ISO180006B_UCODE' | 'IPX64' | 'IPX256' | 'ATA'
 * <p>
 * ThingMagic LLRP extension enumeration, one unsigned byte in binary and the value's name in XML.
 * </p>
 */
public class ProtocolID extends UnsignedByte implements LLRPEnumeration {
	// Begin Enumerations

	public static final int UnspecifiedProtocol = 0;

	public static final int ISO180006B = 3;

	public static final int GEN2 = 5;

	public static final int ISO180006B_UCODE = 6;

	public static final int IPX64 = 7;

	public static final int IPX256 = 8;

	public static final int ATA = 29;

	// End Public Enumerations

	public ProtocolID(int i) {
		super(i);
		// The byte range alone is not enough: 4 fits in a byte but is rejected, because no name
		// uses it.
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ProtocolID(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		// This constructor passes no value to the superclass, so the value and the unsigned flag
		// are filled in here.
		value = getValue(name);
		signed = false;
	}

	public ProtocolID(LLRPBitList binary) {
		decodeBinary(binary);
		// The bits are decoded first and checked afterwards, so a byte such as 1 throws only after
		// it has been read.
		if (!isValidValue(toInteger().intValue())) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ProtocolID(Element element) {
		// The element text must equal a name exactly, in letter case and without surrounding
		// spaces; "gen2" throws.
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
		// The XML carries the name, not the number: code 5 is written as the text GEN2.
		result.setContent(new Text(toString()));
		return result;
	}

	public String toString() {
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 0:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 29:
			return true;
		default:
			return false;
		}
	}

	/**
	 * A return of -1 marks an unknown name; a null name throws NullPointerException at the first
	 * equals.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value
		if (name.equals("UnspecifiedProtocol")) {
			return 0;
		}
		if (name.equals("ISO180006B")) {
			return 3;
		}
		if (name.equals("GEN2")) {
			return 5;
		}
		if (name.equals("ISO180006B_UCODE")) {
			return 6;
		}
		if (name.equals("IPX64")) {
			return 7;
		}
		if (name.equals("IPX256")) {
			return 8;
		}
		if (name.equals("ATA")) {
			return 29;
		}
		// default
		return -1;
	}

	/**
	 * An unknown code gives an empty string, which toString then returns.
	 */
	public final String getName(int value) {
		// convert the value to a string literal
		if (0 == value) {
			return "UnspecifiedProtocol";
		}
		if (3 == value) {
			return "ISO180006B";
		}
		if (5 == value) {
			return "GEN2";
		}
		if (6 == value) {
			return "ISO180006B_UCODE";
		}
		if (7 == value) {
			return "IPX64";
		}
		if (8 == value) {
			return "IPX256";
		}
		if (29 == value) {
			return "ATA";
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
