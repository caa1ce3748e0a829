/*
 * Converts the eight tag operation result codes between an integer held in an unsigned byte, its
 * name, a bit list and an XML element. Each way in (int, name, bits, element text) ends in a check
 * against isValidValue or isValidName, and a value or name outside the set throws
 * IllegalArgumentException. getValue and getName are inverse lookups: an unknown name maps to -1
 * and an unknown value to an empty string. XML output is the name as element text, which the
 * Element constructor reads back through the name path.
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
 * ThingMagicCustomTagOpSpecResultType ::= 'Success' | 'Nonspecific_Tag_Error' | 'No_Response_From_Tag' | 'Nonspecific_Reader_Error' | 'Unsupported_Operation' | 'Tag_Memory_Overrun_Error' | 'Gen2V2_Authentication_Fail' | 'Gen2V2_Untrace_Fail'
 * <p>
 * ThingMagic LLRP extension enumeration, one unsigned byte in binary and the value's name in XML.
 * </p>
 */
public class ThingMagicCustomTagOpSpecResultType extends UnsignedByte implements LLRPEnumeration {
	// Begin Enumerations

	public static final int Success = 0;

	public static final int Nonspecific_Tag_Error = 1;

	public static final int No_Response_From_Tag = 2;

	public static final int Nonspecific_Reader_Error = 3;

	public static final int Unsupported_Operation = 4;

	public static final int Tag_Memory_Overrun_Error = 5;

	public static final int Gen2V2_Authentication_Fail = 6;

	/**
	 * Highest code. isValidValue, getValue and getName each list 0 through 7 separately, so a new
	 * code needs an entry in all three or the conversions stop matching.
	 */
	public static final int Gen2V2_Untrace_Fail = 7;

	// End Public Enumerations

	public ThingMagicCustomTagOpSpecResultType(int i) {
		// The superclass stores i before the check, but the exception still ends construction, so
		// no instance holding an invalid value is returned.
		super(i);
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicCustomTagOpSpecResultType(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		// Set here because this path skips the superclass int constructor. set(String) leaves it
		// alone.
		signed = false;
	}

	public ThingMagicCustomTagOpSpecResultType(LLRPBitList binary) {
		decodeBinary(binary);
		// Validation comes after decoding, so a byte holding 9 decodes and is then refused.
		if (!isValidValue(toInteger().intValue())) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	public ThingMagicCustomTagOpSpecResultType(Element element) {
		// Uses the raw element text, so surrounding whitespace or different letter case fails the
		// name lookup and throws.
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
		// Gives an empty string only for a value outside 0 to 7, which the constructors and
		// setters here refuse.
		return getName(toInteger().intValue());
	}

	public boolean isValidValue(int value) {
		switch (value) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Comparison is exact and case-sensitive. A null name throws NullPointerException from equals,
	 * and an unknown name gives -1, which isValidName treats as not found.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value
		if (name.equals("Success")) {
			return 0;
		}
		if (name.equals("Nonspecific_Tag_Error")) {
			return 1;
		}
		if (name.equals("No_Response_From_Tag")) {
			return 2;
		}
		if (name.equals("Nonspecific_Reader_Error")) {
			return 3;
		}
		if (name.equals("Unsupported_Operation")) {
			return 4;
		}
		if (name.equals("Tag_Memory_Overrun_Error")) {
			return 5;
		}
		if (name.equals("Gen2V2_Authentication_Fail")) {
			return 6;
		}
		if (name.equals("Gen2V2_Untrace_Fail")) {
			return 7;
		}
		// default
		return -1;
	}

	public final String getName(int value) {
		// convert the value to a string literal
		if (0 == value) {
			return "Success";
		}
		if (1 == value) {
			return "Nonspecific_Tag_Error";
		}
		if (2 == value) {
			return "No_Response_From_Tag";
		}
		if (3 == value) {
			return "Nonspecific_Reader_Error";
		}
		if (4 == value) {
			return "Unsupported_Operation";
		}
		if (5 == value) {
			return "Tag_Memory_Overrun_Error";
		}
		if (6 == value) {
			return "Gen2V2_Authentication_Fail";
		}
		if (7 == value) {
			return "Gen2V2_Untrace_Fail";
		}
		// default
		return "";
	}

	public boolean isValidName(String name) {
		// true if it is defined in the enumeration set
		return getValue(name) != -1;
	}

	public static int length() {
		// Width of this enumeration in bits, the same as one unsigned byte, for callers slicing a
		// bit list.
		return UnsignedByte.length();
	}
}
