/*
 * Wraps an unsigned byte that may hold only three profile codes: 0 for EPC, 1 for TID and 2 for
 * USER. A field can be built from an int, a name, a binary bit list or an XML element. Each
 * constructor and setter checks its input with isValidValue or isValidName and throws
 * IllegalArgumentException on anything outside the set. getValue and getName translate between
 * names and codes, and encodeXML writes the name, which the Element constructor reads back.
 */
package org.llrp.ltk.generated.custom.enumerations;

import java.math.BigInteger;

import org.apache.log4j.Logger;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.LLRPEnumeration;
import org.llrp.ltk.types.UnsignedByte;

/**
 * ThingMagicNXPProfileType ::= 'EPC' | 'TID' | 'USER'
 */
public class ThingMagicNXPProfileType extends UnsignedByte  implements LLRPEnumeration  {
	// Begin Enumerations
	
	public static final int EPC = 0;
	
	public static final int TID = 1;
	
	public static final int USER = 2;
	
	
	// End Public Enumerations


	Logger logger = Logger.getLogger(ThingMagicNXPProfileType.class);

	public ThingMagicNXPProfileType(int i) {
		super(i);
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	/**
	 * The name must match a constant exactly in case: "TID" passes, but "tid" fails isValidName
	 * and throws, even though getValue would map it to 1.
	 */
	public ThingMagicNXPProfileType(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		signed = false;
	}
	
	/**
	 * decodeBinary fills the value from the bits first, and the boxed Integer unboxes to the int
	 * overload of isValidValue, so a decoded 3 throws.
	 */
	public ThingMagicNXPProfileType(LLRPBitList binary){
		decodeBinary(binary);
		if (!isValidValue(new Integer(toInteger().intValue()))) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	
	/**
	 * Expects the element text to be the symbolic name written by encodeXML, not the number. The
	 * text is passed on unchanged, so surrounding whitespace fails the exact name check.
	 */
	public ThingMagicNXPProfileType(Element element) {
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
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 0: return true;
		case 1: return true;
		case 2: return true;

		default:
			return false;
		}
	}

	/**
	 * Matching here ignores case and falls back to -1, but callers in this class reach it only
	 * after the case-sensitive isValidName.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value

		if (name.equalsIgnoreCase("EPC")) {
			return 0;
		}

		if (name.equalsIgnoreCase("TID")) {
			return 1;
		}

		if (name.equalsIgnoreCase("USER")) {
			return 2;
		}


		// default
		return -1;
	}

	public final String getName(int value) {
		// convert the value to a string literal

		if (0 == value) {
			return "EPC";
		}

		if (1 == value) {
			return "TID";
		}

		if (2 == value) {
			return "USER";
		}


		// default
		return "";
	}

	public boolean isValidName(String name) {
		// return true if it is defined in the enumeration set
		if (name.equals("EPC")) {
			return true;
		}
		if (name.equals("TID")) {
			return true;
		}
		if (name.equals("USER")) {
			return true;
		}
		return false;
	}

	public static int length() {
		return UnsignedByte.length();
	}


	// Begin Custom Methods
	
	private final String getName(BigInteger value) {
		logger.warn("ThingMagicNXPProfileType must convert BigInteger "
				+ value + " to Integer value " + value.intValue());
		return getName(value.intValue());
	}

	private final boolean isValidValue(BigInteger value) {
		logger.warn("ThingMagicNXPProfileType must convert BigInteger "
				+ value + " to Integer value " + value.intValue());
		return isValidValue(value.intValue());
	}
	
	// End Public Methods
}
