/*
 * Models a region identifier as an unsigned byte whose allowed codes form a sparse set: 0 to 9,
 * then 11, 12, 23 and 255, each paired with a name. Every constructor and setter filters input
 * through isValidValue or isValidName and throws IllegalArgumentException on anything outside that
 * set. getValue and getName map between names and codes, and encodeXML writes the name so its
 * element can be read back through the Element constructor. When a region is added, the switch in
 * isValidValue, the if chains in getValue and getName, and the checks in isValidName must all be
 * updated together.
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
 * ThingMagicRegionID ::= 'UnspecifiedRegion' | 'NorthAmerica' | 'EuropeanUnion' | 'Korea' | 'India' | 'Japan'
 * | 'PeoplesRepublicofChina' | 'EuropeanUnion2' | 'EuropeanUnion3' | 'Korea2' | 'Australia' | 'NewZealand'
 * | 'Japan2' | 'Open'
 */
public class ThingMagicRegionID extends UnsignedByte  implements LLRPEnumeration  {
	// Begin Enumerations
	
	public static final int UnspecifiedRegion = 0;
	
	public static final int NorthAmerica = 1;
	
	public static final int EuropeanUnion = 2;
	
	public static final int Korea = 3;
	
	public static final int India = 4;
	
	public static final int Japan = 5;
	
	public static final int PeoplesRepublicofChina = 6;
	
	public static final int EuropeanUnion2 = 7;
	
	public static final int EuropeanUnion3 = 8;
	
	public static final int Korea2 = 9;
	
	/**
	 * No constant uses 10, so isValidValue rejects it and a decoded 10 throws.
	 */
	public static final int Australia = 11;
	
	public static final int NewZealand = 12;
	
	/**
	 * Codes 13 through 22 are skipped; 23 is the next allowed value.
	 */
	public static final int Japan2 = 23;
	
	/**
	 * 255 is the top of the unsigned byte range.
	 */
	public static final int Open = 255;
	
	
	
	// End Public Enumerations


	Logger logger = Logger.getLogger(ThingMagicRegionID.class);

	public ThingMagicRegionID(int i) {
		super(i);
		if (!isValidValue(i)) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}

	/**
	 * isValidName compares exactly, so "Japan2" is accepted and mapped to 23, while "japan2"
	 * throws before the case-insensitive lookup in getValue is reached.
	 */
	public ThingMagicRegionID(String name) {
		if (!isValidName(name)) {
			throw new IllegalArgumentException("Name not allowed");
		}
		value = getValue(name);
		signed = false;
	}
	
	/**
	 * A bit list that decodes to 10, 13 or 100 fails the check and throws, because the switch
	 * lists only the defined codes.
	 */
	public ThingMagicRegionID(LLRPBitList binary){
		decodeBinary(binary);
		if (!isValidValue(new Integer(toInteger().intValue()))) {
			throw new IllegalArgumentException("Value not allowed");
		}
	}
	
	public ThingMagicRegionID(Element element) {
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

	/**
	 * The cases must match the constants one for one. A missing case here would make the int, bit
	 * list and set(int) paths reject a region that the name paths accept.
	 */
	public boolean isValidValue(int value) {
		switch (value) {
		case 0: return true;
		case 1: return true;
		case 2: return true;
		case 3: return true;
		case 4: return true;
		case 5: return true;
		case 6: return true;
		case 7: return true;
		case 8: return true;
		case 9: return true;
		case 11: return true;
		case 12: return true;
		case 23: return true;
		case 255: return true;

		default:
			return false;
		}
	}

	/**
	 * Returns -1 for an unknown name. Ignoring case lets "open" map to 255 here, but no caller in
	 * this class gets this far without an exact-case match.
	 */
	public final int getValue(String name) {
		// convert name to an enumeration int value

		if (name.equalsIgnoreCase("UnspecifiedRegion")) {
			return 0;
		}

		if (name.equalsIgnoreCase("NorthAmerica")) {
			return 1;
		}

		if (name.equalsIgnoreCase("EuropeanUnion")) {
			return 2;
		}

		if (name.equalsIgnoreCase("Korea")) {
			return 3;
		}

		if (name.equalsIgnoreCase("India")) {
			return 4;
		}

		if (name.equalsIgnoreCase("Japan")) {
			return 5;
		}

		if (name.equalsIgnoreCase("PeoplesRepublicofChina")) {
			return 6;
		}

		if (name.equalsIgnoreCase("EuropeanUnion2")) {
			return 7;
		}

		if (name.equalsIgnoreCase("EuropeanUnion3")) {
			return 8;
		}

		if (name.equalsIgnoreCase("Korea2")) {
			return 9;
		}

		if (name.equalsIgnoreCase("Australia")) {
			return 11;
		}

		if (name.equalsIgnoreCase("NewZealand")) {
			return 12;
		}

		if (name.equalsIgnoreCase("Japan2")) {
			return 23;
		}

		if (name.equalsIgnoreCase("Open")) {
			return 255;
		}


		// default
		return -1;
	}

	/**
	 * An unlisted code yields an empty string rather than an exception.
	 */
	public final String getName(int value) {
		// convert the value to a string literal

		if (0 == value) {
			return "UnspecifiedRegion";
		}

		if (1 == value) {
			return "NorthAmerica";
		}

		if (2 == value) {
			return "EuropeanUnion";
		}

		if (3 == value) {
			return "Korea";
		}

		if (4 == value) {
			return "India";
		}

		if (5 == value) {
			return "Japan";
		}

		if (6 == value) {
			return "PeoplesRepublicofChina";
		}

		if (7 == value) {
			return "EuropeanUnion2";
		}

		if (8 == value) {
			return "EuropeanUnion3";
		}

		if (9 == value) {
			return "Korea2";
		}

		if (11 == value) {
			return "Australia";
		}

		if (12 == value) {
			return "NewZealand";
		}

		if (23 == value) {
			return "Japan2";
		}

		if (255 == value) {
			return "Open";
		}


		// default
		return "";
	}

	/**
	 * A null name throws NullPointerException at the first equals call.
	 */
	public boolean isValidName(String name) {
		// return true if it is defined in the enumeration set
		if (name.equals("UnspecifiedRegion")) {
			return true;
		}
		if (name.equals("NorthAmerica")) {
			return true;
		}
		if (name.equals("EuropeanUnion")) {
			return true;
		}
		if (name.equals("Korea")) {
			return true;
		}
		if (name.equals("India")) {
			return true;
		}
		if (name.equals("Japan")) {
			return true;
		}
		if (name.equals("PeoplesRepublicofChina")) {
			return true;
		}
		if (name.equals("EuropeanUnion2")) {
			return true;
		}
		if (name.equals("EuropeanUnion3")) {
			return true;
		}
		if (name.equals("Korea2")) {
			return true;
		}
		if (name.equals("Australia")) {
			return true;
		}
		if (name.equals("NewZealand")) {
			return true;
		}
		if (name.equals("Japan2")) {
			return true;
		}
		if (name.equals("Open")) {
			return true;
		}
		return false;
	}

	/**
	 * The encoded width does not depend on how many regions are listed.
	 */
	public static int length() {
		return UnsignedByte.length();
	}


	// Begin Custom Methods
	
	private final String getName(BigInteger value) {
		// Logs a warning, then narrows with intValue, so a number wider than 32 bits keeps only
		// its low bits before the lookup.
		logger.warn("ThingMagicRegionID must convert BigInteger "
				+ value + " to Integer value " + value.intValue());
		return getName(value.intValue());
	}

	private final boolean isValidValue(BigInteger value) {
		logger.warn("ThingMagicRegionID must convert BigInteger "
				+ value + " to Integer value " + value.intValue());
		return isValidValue(value.intValue());
	}
	
	// End Public Methods
}
